/*
 * Applies TranslateThread's results on the UI thread. Message 0 maps arg1 through indices to a
 * line, writes the text into both resultLines and workingLines, flags Trans as modified and
 * needing a refresh, and updates the progress. Any other message dismisses the dialog.
 */
package bin.editor;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import app.apk.BottomProgressDialog;

/**
 * Message 0 carries one translation (arg1: its place in indices), 1 ends the run. The dialog
 * shows "total/done".
 */
final class TranslateProgressHandler extends Handler {
	final Trans trans;
	final BottomProgressDialog dialog;
	private final int total;
	private final List indices;

	TranslateProgressHandler(Trans trans, BottomProgressDialog dialog, int total, List indices) {
		this.trans = trans;
		this.dialog = dialog;
		this.total = total;
		this.indices = indices;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			int i = ((Integer) indices.get(msg.arg1)).intValue();
			trans.resultLines[i] = trans.workingLines[i] = (String) msg.obj;
			trans.needsRefresh = true;
			trans.modified = true;
			// arg1 counts from zero, so with 10 lines the third result shows "10/3".
			dialog.updateMessage(total + "/" + (msg.arg1 + 1));
		} else
			dialog.dismissProgress();
	}
}
