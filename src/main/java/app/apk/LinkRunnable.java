/*
 * Runs on the handler's thread after ApplyThread finishes. It reloads the inactive panel and
 * clears the current selection, then either lists the failed paths under a failure title or closes
 * the dialog with a success toast.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class LinkRunnable implements Runnable {
	final ApplyThread thread;

	LinkRunnable(ApplyThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		Main.inactivePanel().reload();
		Main.currentPanel().clearSelection();
		// A non-empty buffer means at least one createLink call failed.
		if (thread.task.messageBuffer.length() > 0) {
			thread.task.titleView.setText(R.string.link_f);
			thread.task.msgView.setText(thread.task.messageBuffer.toString().trim());
			thread.task.dialog.refresh();
		}
		else {
			thread.task.dialog.dismiss();
			Main.toastShort(R.string.link_s);
		}
	}
}
