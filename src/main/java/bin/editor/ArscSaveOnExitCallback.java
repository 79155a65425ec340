/*
 * Task for leaving ArscList: isDone starts an ArscSaveOnExitTask on a new thread and returns true,
 * while run closes the screen without saving.
 */
package bin.editor;

import app.apk.Task;

final class ArscSaveOnExitCallback extends Task {

	final ArscList owner;

	ArscSaveOnExitCallback(ArscList list) {
		owner = list;
	}

	@Override
	public final boolean isDone() {
		new Thread(new ArscSaveOnExitTask(this)).start();
		return true;
	}

	@Override
	public final void run() {
		owner.finish();
	}
}
