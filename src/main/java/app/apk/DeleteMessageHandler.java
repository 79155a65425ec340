/*
 * Shows the path that is currently being deleted each time deleteRecursive sends a message; the
 * message itself is ignored.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class DeleteMessageHandler extends Handler {
    final DeleteDialog owner;

    DeleteMessageHandler(DeleteDialog dialog) {
        owner = dialog;
    }

    public final void handleMessage(Message message) {
        owner.messageView.setText(owner.currentPath);
        super.handleMessage(message);
    }
}
