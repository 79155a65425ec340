package bin.editor;

import android.app.ProgressDialog;
import android.content.Context;

import com.yuewen.mt.R;

/**
 * The spinner shown while the crash report is sent; only the result closes it.
 */
final class SendProgressDialog extends ProgressDialog {
	SendProgressDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.sending));
		setCancelable(false);
	}
}
