package bin.editor;

import android.widget.Toast;

/** Runs on the UI thread when the online translation ends: shows the new lines, and error if set. */
final class TranslateCallback implements Runnable {
	final Trans trans;
	String error;

	TranslateCallback(Trans trans) {
		this.trans = trans;
	}

	public void run() {
		if (trans.needsRefresh)
			trans.adapter.notifyDataSetChanged();
		if (error != null)
			Toast.makeText(trans, error, Toast.LENGTH_LONG).show();
	}
}
