/*
 * Handles the completion message of an AddFileTask on the thread that created the handler: 0
 * refreshes outer.store and reports an update, 1 shows outer.zipPath, 2 reports cancellation, and
 * the progress dialog is dismissed for every code.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class UpdateResultHandler extends Handler {

    final AddFileTask outer;

    UpdateResultHandler(AddFileTask outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                outer.store.refresh();
                Main.toastShort(R.string.update_s);
                break;
            case 1:
                Main.toastLongText(outer.zipPath);
                break;
            case 2:
                Main.toastShort(R.string.cancelOperation);
        }
        outer.progressDialog.dismiss();
        super.handleMessage(msg);
    }
}
