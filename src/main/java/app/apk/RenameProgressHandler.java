/*
 * Updates the rename progress dialog on the handler's thread. It shows the current name and a
 * counter taken from msg.what, so what 3 with 10 names shows "(3/10)".
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class RenameProgressHandler extends Handler {
    final RenameDialog owner;

    RenameProgressHandler(RenameDialog dialog) {
        owner = dialog;
    }

    public final void handleMessage(Message msg) {
        owner.messageView.setText(owner.currentName);
        owner.titleView.setText(new StringBuffer(Main.getResString(R.string.renames)).append('(').append(msg.what).append('/').append(owner.names.length).append(')').toString());
        super.handleMessage(msg);
    }

}
