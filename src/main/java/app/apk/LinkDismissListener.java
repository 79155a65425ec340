package app.apk;

import android.view.View;

final class LinkDismissListener implements View.OnClickListener {
	final FileMover task;

	LinkDismissListener(FileMover task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		// Pending state is cleared before the dialog closes.
		FileMover.cancel(task);
		task.dialog.dismiss();
	}
}
