/*
 * Routes toolbar clicks by view: undo and redo go to the engine's menu actions 2 and 15, and find
 * opens the find dialog.
 */
package bin.edit;

import android.view.View;

final class ToolbarClickListener
  implements View.OnClickListener
{
  final TextEditor editor;
  
  ToolbarClickListener(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final void onClick(View view)
  {
    if (view == this.editor.undoButton) {
      this.editor.engine.performMenuAction(2);
    } else if (view == this.editor.redoButton) {
      this.editor.engine.performMenuAction(15);
    } else if (view == this.editor.findButton) {
      this.editor.showFindDialog();
    }
  }
}
