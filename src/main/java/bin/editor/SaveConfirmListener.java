package bin.editor;

import android.view.KeyEvent;

import app.apk.Task;

/** The save prompt on leaving: save then leave, or leave without saving. */
final class SaveConfirmListener extends Task {
	final Trans trans;

	SaveConfirmListener(Trans trans) {
		this.trans = trans;
	}

	@Override
	public boolean isDone() {
		trans.saveTranslations(true);
		return true;
	}

	@Override
	public void run() {
		trans.modified = false;
		trans.handleKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
