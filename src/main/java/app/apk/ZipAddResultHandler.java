/*
 * Runs on the handler's thread to report how a zip add ended.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * ZipAddThread's result: 0 done, 1 error with its text in errorMessage, 2 cancelled.
 */
final class ZipAddResultHandler extends Handler {
	final ZipTask task;

	ZipAddResultHandler(ZipTask task) {
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Main.currentPanel().refresh();
			break;
		case 1:
			Main.toastLongText(task.errorMessage);
			break;
		case 2:
			Main.toastShort(R.string.cancelOperation);
		}
		// Dismissed for every code, unknown ones included, after the refresh or toast.
		task.progressDialog.dismiss();
	}
}
