/*
 * UI side of a FileProperty scan for the layout with slots 1 to 3. Message 0 shows the size, the
 * file count, the folder count and the current path. Any other message hides the progress bar and
 * clears the path.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.yuewen.mt.R;

final class SearchProgressHandler extends Handler {
    final FileProperty owner;

    SearchProgressHandler(FileProperty property) {
        super();
        owner = property;
    }

    public final void handleMessage(Message message) {
        if(message.what == 0) {
            // Slot 1 holds the size, slot 2 the file count and slot 3 the folder count. For
            // example, 1024 bytes shows formatSize(1024) followed by "(1024)".
            owner.views[1].setText(new StringBuffer(FileIntents.formatSize(owner.totalSize)).append("(").append(owner.totalSize).append(")").toString());
            owner.views[2].setText(new StringBuilder(String.valueOf(owner.fileCount)).toString());
            owner.views[3].setText(new StringBuilder(String.valueOf(owner.folderCount)).toString());
            owner.sizeView.setText(owner.path);
        } else {
            owner.dialog.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
            owner.sizeView.setText(null);
        }
    }
}
