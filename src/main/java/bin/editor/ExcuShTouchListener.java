package bin.editor;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the output (and the scrolling to its end) while a finger is on it. Returns false, so the
 * view still scrolls.
 */
final class ExcuShTouchListener implements View.OnTouchListener {
	final ExcuSh owner;

	ExcuShTouchListener(ExcuSh sh) {
		owner = sh;
	}

	public final boolean onTouch(View v, MotionEvent e) {
		int action = e.getActionMasked();
		owner.waiting = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return false;
	}
}
