/*
 * Handles the completion message of background work for the FileSelector in outer, on the thread
 * that created the handler: 0 clears any signer selection, refreshes the target list and reports
 * success, 1 shows outer.path, 2 reports cancellation.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class AddHandler extends Handler {

    final FileSelector outer;

    AddHandler(FileSelector outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (outer.signerInfo.adapter.selectMode) {
                    outer.signerInfo.clearSelection();
                }
                outer.targetInfo.refresh();
                Main.toastShort(R.string.add_s);
                break;
            case 1:
                Main.toastLongText(outer.path);
                break;
            case 2:
                Main.toastShort(R.string.cancelOperation);
        }
        // Reached for every code, unknown ones included, so the task is closed however the work
        // ended.
        outer.task.dismiss();
        super.handleMessage(msg);
    }
}
