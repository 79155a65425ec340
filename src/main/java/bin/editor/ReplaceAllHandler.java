/*
 * Runs on the UI thread once a replace-all ends. It swaps the editor's text for the rebuilt
 * buffer, closes the loading dialog, and toasts the replacement count, which the sender puts in
 * msg.what.
 */
package bin.editor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yuewen.mt.R;

import app.apk.LoadingDialog;

/**
 * Puts the replaced text into the editor; message.what is the number of replacements.
 */
final class ReplaceAllHandler extends Handler {
  final CodeEditor editor;
  private final LoadingDialog dialog;
  private final StringBuffer buffer;

  ReplaceAllHandler(CodeEditor editor, LoadingDialog dialog, StringBuffer buffer) {
    this.editor = editor;
    this.dialog = dialog;
    this.buffer = buffer;
  }

  public final void handleMessage(Message msg) {
    this.editor.codeText.setText(this.buffer.toString());
    this.dialog.dismiss();
    // msg.what is boxed to an Integer for String.format, so the format string gets the count.
    Toast.makeText(this.editor, String.format(this.editor.getString(R.string.replaceallnum), msg.what), Toast.LENGTH_SHORT).show();
  }
}
