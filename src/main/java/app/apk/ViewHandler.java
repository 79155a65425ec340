/*
 * Message 0 drops queued copies of itself and calls the owner's update; message 1 only clears
 * pending copies.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ViewHandler extends Handler {
	final TaskRunner owner;

	ViewHandler(TaskRunner owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			removeMessages(0);
			owner.update();
			break;
		case 1:
			removeMessages(1);
			break;
		}
	}
}
