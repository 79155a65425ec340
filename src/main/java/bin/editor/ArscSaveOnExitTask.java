/*
 * Runs saveFile off the UI thread, then posts 12 on success or 13 on failure to the owner's
 * handler, which closes the screen or warns.
 */
package bin.editor;

final class ArscSaveOnExitTask implements Runnable {

	final ArscSaveOnExitCallback callback;

	ArscSaveOnExitTask(ArscSaveOnExitCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.owner.handler.sendEmptyMessage(callback.owner
				.saveFile() ? 12 : 13);
	}
}
