/*
 * Unless editor.saved is set, puts the StringBuilder carried in message.obj into codeText, clears
 * obj to drop the text and resets modified. It dismisses the progress dialog in every case.
 */
package bin.editor;

import android.os.Handler;
import android.os.Message;

import app.apk.LoadingDialog;

final class SaveHandler extends Handler {
  final CodeEditor editor;
  private final LoadingDialog progressDialog;

  SaveHandler(CodeEditor editor, LoadingDialog progressDialog) {
    super();
    this.editor = editor;
    this.progressDialog = progressDialog;
  }

  public final void handleMessage(Message message) {
    if (!this.editor.saved) {
      StringBuilder text = (StringBuilder) message.obj;
      this.editor.codeText.setText(text.toString());
      message.obj = null;
      this.editor.modified = false;
    }

    this.progressDialog.dismiss();
  }
}
