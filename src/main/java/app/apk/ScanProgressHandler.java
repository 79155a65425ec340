/*
 * UI side of a FileProperty scan. Message 0 shows the total size both formatted and in raw bytes,
 * the file count, the folder count and the current path. Any other message hides the progress bar
 * and clears the path.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.yuewen.mt.R;

final class ScanProgressHandler extends Handler {
    final FileProperty owner;

    ScanProgressHandler(FileProperty property) {
        super();
        owner = property;
    }

    public final void handleMessage(Message message) {
        if(message.what == 0) {
            // This layout uses view slots 3, 8 and 9. A total of 2048 shows formatSize(2048)
            // followed by "(2048)".
            owner.views[3].setText(new StringBuffer(FileIntents.formatSize(owner.totalSize)).append("(").append(owner.totalSize).append(")").toString());
            owner.views[8].setText(new StringBuilder(String.valueOf(owner.fileCount)).toString());
            owner.views[9].setText(new StringBuilder(String.valueOf(owner.folderCount)).toString());
            owner.sizeView.setText(owner.path);
        } else {
            owner.dialog.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
            owner.sizeView.setText(null);
        }
    }
}
