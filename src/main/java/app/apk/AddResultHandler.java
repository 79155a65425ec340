/*
 * Turns the outcome of adding files to an archive into user feedback on the handler's thread.
 * Message 0 clears any selection in the current panel, refreshes the inactive panel and shows a
 * success toast. Message 1 shows the stored error text, and message 2 reports cancellation.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class AddResultHandler extends Handler {
    final FileListTask fileListTask;

    AddResultHandler(final FileListTask fileListTask) {
        super();
        this.fileListTask = fileListTask;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: {
                if (this.fileListTask.dialogView.adapter.selectMode) {
                    this.fileListTask.dialogView.clearSelection();
                }
                this.fileListTask.settings.refreshAll();
                Main.toastShort(R.string.add_s);
                break;
            }
            case 1: {
                Main.toastLongText(this.fileListTask.addErrorMessage);
                break;
            }
            case 2: {
                Main.toastShort(R.string.cancelOperation);
                break;
            }
        }
        // Runs for every what value, including unknown ones, so the progress dialog closes
        // whatever the outcome.
        this.fileListTask.progressDialog.dismiss();
        super.handleMessage(msg);
    }
}
