/*
 * On any message, it copies titleText into messageView; the message content is not used.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
	final PermissionDialog task;

	UpdateHandler(PermissionDialog task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		task.messageView.setText(task.titleText);
		super.handleMessage(msg);
	}
}
