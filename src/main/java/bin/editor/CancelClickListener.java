package bin.editor;

import android.view.View;

import app.apk.LayoutDialog;

final class CancelClickListener implements View.OnClickListener {
	final Trans trans;
	private final LayoutDialog dialog;

	CancelClickListener(Trans trans, LayoutDialog dialog) {
		this.trans = trans;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
