/*
 * Shows copy progress on the UI thread: msg.what is the progress-bar value, and the copier's
 * current path becomes the message text.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class CopyProgressHandler extends Handler {
	
	CopyProgressHandler(FileCopier copier) {
		this.owner = copier;
	}
	
	final FileCopier owner;

	@Override
	public final void handleMessage(Message msg) {
		owner.progressBar.setProgress(msg.what);
		owner.messageView.setText(owner.currentPath);
		super.handleMessage(msg);
	}

}
