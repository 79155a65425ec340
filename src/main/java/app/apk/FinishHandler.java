/*
 * Closes the progress dialog, rechecks the current panel and toasts the text carried in msg.obj.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

final class FinishHandler extends Handler {
	
	FinishHandler(ApkOptionsDialog optionsDialog, LoadingDialog progressDialog) {
		this.owner = optionsDialog;
		this.dialog = progressDialog;
	}
	
	final ApkOptionsDialog owner;
	private final LoadingDialog dialog;


	@Override
	public final void handleMessage(Message msg) {
		dialog.dismiss(); //关闭对话框
		FileBrowser fp = Main.currentPanel();
		fp.checkHome();
		Main.toastLongText((String) msg.obj);
		// When the options dialog works inside an archive, the activity's onActivityResult is
		// called with request 1 and result 0.
		if(owner.inZip) Main.instance.onActivityResult(1, 0, null);
	}

}
