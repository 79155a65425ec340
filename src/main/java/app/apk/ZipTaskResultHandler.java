/*
 * Converts ZipCompressThread result messages into onProgress codes, then dismisses the progress
 * dialog for any message.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ZipTaskResultHandler extends Handler {
    final ZipTaskBase progressDialog;

    ZipTaskResultHandler(final ZipTaskBase progressDialog) {
        super();
        this.progressDialog = progressDialog;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: {
                this.progressDialog.onProgress(0);
                break;
            }
            // The codes are swapped: error 1 becomes 2 and cancel 2 becomes 1, so onProgress
            // receives 0 for done, 1 for cancelled and 2 for error.
            case 1: {
                this.progressDialog.onProgress(2);
                break;
            }
            case 2: {
                this.progressDialog.onProgress(1);
                break;
            }
        }
        this.progressDialog.progressInfo.dismiss();
        super.handleMessage(msg);
    }
}
