/*
 * Handles the result codes sent by the extraction thread: 0 success, 1 error showing the text in
 * lastOutputDir, 2 canceled, 3 archive could not be opened. The browser is refreshed for every
 * code except 3, and the progress dialog is dismissed in every case.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ExtractResultHandler extends Handler {
	final ZipUncompressDialog owner;

	ExtractResultHandler(ZipUncompressDialog dialog) {
		this.owner = dialog;

	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			owner.state.refresh();
			Main.toastShort(R.string.un_s);
			break;
		case 1:
			owner.state.refresh();
			Main.showMessage(R.string.error, owner.lastOutputDir);
			break;
		case 2:
			owner.state.refresh();
			Main.toastShort(R.string.cancelOperation);
			break;
		case 3:
			Main.toastShort(R.string.openfile_f);
			break;
		}
		owner.progressDialog.dismiss();
		super.handleMessage(msg);
	}
}
