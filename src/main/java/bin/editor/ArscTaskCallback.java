package bin.editor;

import app.apk.Task;

final class ArscTaskCallback extends Task {

	final ArscList owner;

	ArscTaskCallback(ArscList list) {
		owner = list;
	}

	@Override
	public final boolean isDone() {
		// Saving runs on a new thread; its result reaches the screen through the handler.
		new Thread(new ThreadTask(this)).start();
		return true;
	}

	@Override
	public final void run() {
		owner.finish();
	}
}
