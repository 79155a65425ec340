/*
 * Updates the signing view. A what of -1 shows the signing label. Any other value is the
 * progress-bar value, and 100 also shows the done text.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuewen.mt.R;

final class SignProgressHandler extends Handler {
	
	SignProgressHandler(ApkOptionsDialog optionsDialog, TextView messageView, ProgressBar progressBar) {
		this.owner = optionsDialog;
		this.textView = messageView;
		this.progressBar = progressBar;
	}
	
	final ApkOptionsDialog owner;
	private final TextView textView;
	private final ProgressBar progressBar;
	
	@Override
	public final void handleMessage(Message msg) {
		if(msg.what == -1) {
			textView.setText(R.string.signing);
		} else {
			progressBar.setProgress(msg.what);
			if(msg.what == 100) textView.setText(R.string.deal_end);
		}
	}

}
