/*
 * Handles a save result. On success it clears Trans's modified flag, toasts, and runs the
 * SaveAction, which leaves only when exit was set. On failure it only toasts, so modified stays
 * set.
 */
package bin.editor;

import android.widget.Toast;

import com.yuewen.mt.R;

final class SaveItemsCallback implements SaveCallback {
	final Trans trans;
	private final SaveAction action;

	SaveItemsCallback(Trans trans, SaveAction action) {
		this.trans = trans;
		this.action = action;
	}

	public void onResult(boolean ok) {
		if (ok) {
			trans.modified = false;
			Toast.makeText(trans, R.string.save_s, Toast.LENGTH_SHORT).show();
			action.run();
		} else
			Toast.makeText(trans, R.string.save_f, Toast.LENGTH_SHORT).show();
	}
}
