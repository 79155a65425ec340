/*
 * On every message, it sets the progress bar to msg.what and shows task.currentPath.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class MoveProgressHandler extends Handler {
	final FileMover task;

	MoveProgressHandler(FileMover task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		task.progressBar.setProgress(msg.what);
		task.msgView.setText(task.currentPath);
		super.handleMessage(msg);
	}
}
