/*
 * Applies ZipProgressDialog's step messages. A msg.what of 0 sets the bar maximum from
 * maxProgress, and -1 shows the stored message. Any other value is the step: e.g. 3 with max 10
 * shows "3/10".
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ZipProgressHandler extends Handler {
	final ZipProgressDialog owner;

	ZipProgressHandler(ZipProgressDialog zipProgressDialog) {
		this.owner = zipProgressDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0)
			owner.subProgress.setMax(owner.maxProgress);
		else if (msg.what == -1)
			owner.messageView.setText(owner.message);
		else {
			owner.subProgress.setProgress(msg.what);
			owner.percentView.setText(msg.what+"/"+owner.maxProgress);
		}
		super.handleMessage(msg);
	}
}
