/*
 * Cancel-button listener: it sets the cancelled flag that the worker loops poll between buffers,
 * then closes the dialog.
 */
package app.apk;

import android.view.View;

final class ZipCancelListener implements View.OnClickListener {
	final ZipProgressDialog dialog;

	ZipCancelListener(ZipProgressDialog zipProgressDialog) {
		this.dialog = zipProgressDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.cancelled = true;
		dialog.dialog.dismiss();
	}
}
