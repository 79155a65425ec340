/*
 * Handles the go-to-line dialog's buttons: OK moves the cursor to the start of the typed line, and
 * every button closes the dialog.
 */
package bin.edit;

import android.view.View;
import android.widget.EditText;

import com.yuewen.mt.R;

import app.apk.LayoutDialog;

final class GotoLineClickListener
  implements View.OnClickListener
{
  private final LayoutDialog dialog;
  final TextEditor editor;
  private final EditText input;
  
  GotoLineClickListener(TextEditor editor, EditText input, LayoutDialog dialog)
  {
    this.editor = editor;
    this.input = input;
    this.dialog = dialog;
  }
  
  public final void onClick(View view)
  {
    if (view.getId() == R.id.ok)
    {
      try
      {
        int i = -1 + Integer.parseInt(this.input.getText().toString());
        if (i >= this.editor.engine.getLineCount()) {
          i = -1 + this.editor.engine.getLineCount();
        }
        int j = i;
        if (i < 0) {
          j = 0;
        }
        int k = this.editor.engine.getLineIndex().getOffset(j);
        this.editor.engine.setSelection(k);
      }
      catch (Exception e) {}
    }
    this.dialog.dismiss();
  }
}
