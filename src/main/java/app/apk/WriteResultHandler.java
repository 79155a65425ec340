/*
 * Handles the result of extracting an entry. On 0, it opens the written file directly when
 * autoOpen is set and FileIntents.isZip accepts its name, and otherwise shows an OpenWithDialog.
 * On 1 it shows errorMessage, and on 2 a cancellation toast.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class WriteResultHandler extends Handler {
    final ArchiveFileOpener task;

    WriteResultHandler(final ArchiveFileOpener task) {
        super();
        this.task = task;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: {
                if (this.task.autoOpen && FileIntents.isZip(this.task.outputFile.getName())) {
                    FileIntents.openFile(this.task.outputFile.getAbsolutePath());
                } else {
                    new OpenWithDialog(this.task.outputFile, (byte)0);
                }
                break;
            }
            case 1: {
                Main.showMessage(R.string.error, this.task.errorMessage);
                break;
            }
            case 2: {
                Main.toastShort(R.string.cancelOperation);
                break;
            }
        }
        this.task.progress.dismiss();
        // Detaches the finished task so later archive work doesn't report progress to it.
        this.task.writer.setProgressListener(null);
        super.handleMessage(msg);
    }
}
