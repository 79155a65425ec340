/*
 * Lets a worker thread move a ProgressBar: each message is handled on this handler's looper
 * thread, where its what value becomes the bar's progress.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

final class RebuildProgressHandler extends Handler{
	
	final ApkOptionsDialog owner;
	private final ProgressBar progressBar;
	RebuildProgressHandler(ApkOptionsDialog owner, ProgressBar progressBar) {
		this.owner = owner;
		this.progressBar = progressBar;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what carries the percentage, 0 to 100, as sent by ApkRebuildThread.
		progressBar.setProgress(msg.what);
	}
}
