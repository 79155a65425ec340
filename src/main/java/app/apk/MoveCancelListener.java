/*
 * Calls FileMover.cancel for the task, then closes the task's dialog.
 */
package app.apk;

import android.view.View;

final class MoveCancelListener implements View.OnClickListener {
	final FileMover task;

	MoveCancelListener(FileMover task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		FileMover.cancel(task);
		task.dialog.dismiss();
	}
}
