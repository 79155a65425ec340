/*
 * Turns a RemoveTask worker's result code into UI on the handler's thread. Code 0 refreshes the
 * archive and shows the removal toast, 1 shows the error text from owner.path, and 2 shows the
 * cancel toast. For codes 0 to 2, the other panel reruns checkHome when it is in list mode 0 on
 * the same root.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class DeleteResultHandler extends Handler {
    final RemoveTask owner;

	DeleteResultHandler(RemoveTask removeTask) {
	this.owner = removeTask;
		}

	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		  case 0:
			owner.archive.refreshAll();
			if (owner.otherPanel.adapter.listMode==0 && owner.otherPanel.rootPath.equals(owner.archive.rootPath))
				owner.otherPanel.checkHome();
			Main.toastShort(R.string.remove_s);
			break;
		  case 1:
			if (owner.otherPanel.adapter.listMode == 0 && owner.otherPanel.rootPath.equals(owner.archive.rootPath))
				owner.otherPanel.checkHome();
			Main.toastLongText(owner.path);
			break;
		  case 2:
		  	if (owner.otherPanel.adapter.listMode == 0 && owner.otherPanel.rootPath.equals(owner.archive.rootPath))
				owner.otherPanel.checkHome();
			Main.toastShort(R.string.cancelOperation);
			break;
		  default:
		}
		// The progress dialog is dismissed for every code, including unknown ones.
		owner.progress.dismiss();
		super.handleMessage(msg);
	}
}
