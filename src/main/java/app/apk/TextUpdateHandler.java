/*
 * Sets the info text to the string resource whose id arrives as msg.what.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class TextUpdateHandler extends Handler {
	
	TextUpdateHandler(ApkOptionsDialog optionsDialog, TextView infoView) {
		this.owner = optionsDialog;
		this.textView = infoView;
	}
	
	final ApkOptionsDialog owner;
	private final TextView textView;

	@Override
	public final void handleMessage(Message msg) {
		textView.setText(msg.what);
	}

}
