package bin.editor;

import android.view.KeyEvent;

/** Runs after a save; with exit set it leaves as Back does. */
final class SaveAction implements Runnable {
	final Trans trans;
	private final boolean exit;

	SaveAction(Trans trans, boolean exit) {
		this.trans = trans;
		this.exit = exit;
	}

	public void run() {
		if (exit)
			trans.handleKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
