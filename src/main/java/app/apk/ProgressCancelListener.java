package app.apk;

import android.view.View;

final class ProgressCancelListener implements View.OnClickListener {
	final ExtractProgressDialog dialog;

	ProgressCancelListener(ExtractProgressDialog dialog) {
		this.dialog = dialog;
	}

	// The flag stops the worker between entries; the owner's run() ends the entry being written.
	@Override
	public void onClick(View v) {
		dialog.canceled = true;
		dialog.owner.run();
	}
}
