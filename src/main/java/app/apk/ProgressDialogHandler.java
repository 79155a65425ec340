/*
 * Applies BottomProgressDialog requests on this handler's thread: what 0 sets the message text
 * from the String in obj, and any other value dismisses the dialog.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ProgressDialogHandler extends Handler {
    final BottomProgressDialog progressDialog;

    ProgressDialogHandler(final BottomProgressDialog progressDialog) {
        super();
        this.progressDialog = progressDialog;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 0) {
            this.progressDialog.messageView.setText((String)msg.obj);
        } else {
            this.progressDialog.dialog.dismiss();
        }
    }
}
