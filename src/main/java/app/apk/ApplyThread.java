/*
 * Creates a link for each path off the UI thread, first posting message 0 so the dialog shows the
 * path, and logging each failed path in messageBuffer.
 */
package app.apk;

final class ApplyThread extends Thread {
	private final String[] paths;
	private final String owner;
	private final String group;
	final SymlinkDialog task;

	ApplyThread(SymlinkDialog task, String[] paths, String owner, String group) {
		this.task = task;
		this.paths = paths;
		this.owner = owner;
		this.group = group;
	}

	@Override
	public final void run() {
		for (int i = 0; i < paths.length; i++) {
			task.message = paths[i];
			task.handler.sendEmptyMessage(0);
			if (!SymlinkDialog.createLink(paths[i], owner, group)) {
				task.messageBuffer.append(paths[i]).append("\n");
			}
		}
		// This is posted after the loop, so LinkRunnable sees every failure.
		LinkRunnable runnable = new LinkRunnable(this);
		task.handler.post(runnable);
	}
}
