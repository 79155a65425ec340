package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * RenameEntryThread's result: 0 done, 1 cancelled, 2 error with its text in path.
 */
final class FileBrowserResultHandler extends Handler {
	final RenameDialog2 dialog;

	FileBrowserResultHandler(RenameDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			dialog.archive.refreshAll();
			Main.toastShort(R.string.rename_s);
			break;
		case 1:
			Main.toastShort(R.string.cancelOperation);
			break;
		case 2:
			Main.toastShortText(dialog.path);
		}
		dialog.progress.dismiss();
	}
}
