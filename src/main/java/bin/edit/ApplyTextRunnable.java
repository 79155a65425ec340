/*
 * Puts the pending text into the editor engine, clears the stored find text, records the current
 * query as the last one, finishes loading and then refreshes the editor state.
 */
package bin.edit;

final class ApplyTextRunnable
  implements Runnable
{
  final TextEditor editor;
  
  ApplyTextRunnable(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final void run()
  {
    this.editor.engine.setText(this.editor.pendingText);
    this.editor.searchState.findText = null;
    this.editor.searchState.lastQuery = this.editor.query;
    TextEditor.finishLoad(this.editor);
    this.editor.refreshState();
  }
}
