package bin.editor;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.yuewen.mt.R;

/**
 * Closes the sending dialog and tells the result. After a failure the report can be sent again.
 */
final class DebugToastHandler extends Handler {
	final Debug owner;
	private final Dialog progress;

	DebugToastHandler(Debug debug, Dialog dialog) {
		owner = debug;
		progress = dialog;
	}

	public final void handleMessage(Message msg) {
		progress.dismiss();
		if (msg.what == 0) {
			Toast.makeText(owner, R.string.send_s, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(owner, R.string.send_f, Toast.LENGTH_LONG).show();
			owner.sendButton.setEnabled(true);
		}
	}
}
