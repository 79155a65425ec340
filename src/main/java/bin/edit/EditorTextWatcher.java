/*
 * Keeps the undo and redo buttons in step with the engine's history after each edit, and drops the
 * stored search matches whenever the text changes.
 */
package bin.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.yuewen.mt.R;

final class EditorTextWatcher
  implements TextWatcher
{
  final TextEditor editor;
  
  EditorTextWatcher(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final void afterTextChanged(Editable editable)
  {
    // Each button is enabled with its normal icon when its action is available, or disabled with
    // the alternate icon; the icon is the button's first child view.
    if (this.editor.engine.canUndo())
    {
      this.editor.undoButton.setEnabled(true);
      ((ImageView)this.editor.undoButton.getChildAt(0)).setImageResource(R.drawable.text_undo);
    }
    else
    {
      this.editor.undoButton.setEnabled(false);
      ((ImageView)this.editor.undoButton.getChildAt(0)).setImageResource(R.drawable.text_undo2);
    }
    if (this.editor.engine.canRedo())
    {
      this.editor.redoButton.setEnabled(true);
      ((ImageView)this.editor.redoButton.getChildAt(0)).setImageResource(R.drawable.text_redo);
    }
    else
    {
      this.editor.redoButton.setEnabled(false);
      ((ImageView)this.editor.redoButton.getChildAt(0)).setImageResource(R.drawable.text_redo2);
    }
  }
  
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Stored matches hold offsets into the text before this change, so any edit discards them.
    this.editor.matches = null;
  }
}
