/*
 * Handles progress from signing and zip-aligning. A what of -1 shows the zipaligning label. Any
 * other value closes the dialog and toasts that resource id.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ZipalignProgressHandler extends Handler {
	
	ZipalignProgressHandler(ApkOptionsDialog optionsDialog, TextView labelView, LayoutDialog waitingDialog) {
		this.owner = optionsDialog;
		this.textView = labelView;
		this.dialog = waitingDialog;
	}
	
	final ApkOptionsDialog owner;
	private final TextView textView;
	private final LayoutDialog dialog;


	@Override
	public final void handleMessage(Message msg) {
		if(msg.what == -1) {
			textView.setText(R.string.zipaligning);
		} else {
			dialog.dismiss(); //关闭对话框
			// On sign success the current panel reloads, and the other panel too when its listMode
			// is 0 and it shows the same path, so the new file appears in both.
			if(msg.what == R.string.sign_s) {
				//检测是否需要同步其他面板
				FileBrowser current = Main.currentPanel();
				FileBrowser other = Main.inactivePanel();
				current.reload();
				if(other.adapter.listMode == 0 && other.rootPath.equals(current.rootPath)) other.reload();
			}
			Main.toastLong(msg.what);
		}
	}

}
