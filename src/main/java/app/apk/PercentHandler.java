/*
 * Shows the percentage carried in msg.what on the main bar and in countView; e.g. 25 becomes
 * "25%".
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class PercentHandler extends Handler {
	
	final ZipProgressDialog owner;

	PercentHandler(ZipProgressDialog zipProgressDialog) {
		this.owner = zipProgressDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		owner.mainProgress.setProgress(msg.what);
		owner.countView.setText(msg.what+"%");
		super.handleMessage(msg);
	}
}
