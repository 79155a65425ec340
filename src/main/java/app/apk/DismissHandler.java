/*
 * Closes the waiting dialog on the UI thread and toasts the string resource whose id arrives in
 * msg.what.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class DismissHandler extends Handler {
	
	DismissHandler(ApkOptionsDialog optionsDialog, LayoutDialog waitingDialog) {
		this.owner = optionsDialog;
		this.dialog = waitingDialog;
	}
	
	final ApkOptionsDialog owner;
	private final LayoutDialog dialog;


	@Override
	public final void handleMessage(Message msg) {
		dialog.dismiss();
		// Only on the coexistence success message does the current panel reload, and the other
		// panel too when its listMode is 0 and it shows the same path.
		if(msg.what == R.string.mk_coexistence_s) {
			//检测是否需要同步其他面板
			FileBrowser current = Main.currentPanel();
			FileBrowser other = Main.inactivePanel();
			current.reload();
			if(other.adapter.listMode == 0 && other.rootPath.equals(current.rootPath)) other.reload();
		}
		Main.toastLong(msg.what);
	}

}
