/*
 * Runnable posted by ZipProgressDialog.setTitle, so the title TextView is changed on the dialog
 * handler's thread rather than the caller's.
 */
package app.apk;

import android.widget.TextView;

import com.yuewen.mt.R;

final class TitleSetter implements Runnable {
	private final int titleRes;
	final ZipProgressDialog dialog;

	TitleSetter(ZipProgressDialog zipProgressDialog, int titleRes) {
		this.dialog = zipProgressDialog;
		this.titleRes=titleRes;
	}

	@Override
	public final void run() {
		((android.widget.TextView)dialog.dialog.findViewById(R.id.title)).setText(titleRes);
	}
}
