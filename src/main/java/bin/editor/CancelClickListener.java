/*
 * Closes the given dialog on click; the Trans argument is accepted but not kept.
 */
package bin.editor;

import android.view.View;

import app.apk.LayoutDialog;

final class CancelClickListener implements View.OnClickListener {
	private final LayoutDialog dialog;

	CancelClickListener(Trans trans, LayoutDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
