/*
 * Zip-aligns the APK in place on a worker thread. It sends the handler a single message whose obj
 * holds the localized result text, with the exception appended on failure.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ZipalignThread extends Thread {
	
	ZipalignThread(ApkOptionsDialog optionsDialog, Handler handler) {
		this.owner = optionsDialog;
		this.handler = handler;
	}
	
	final ApkOptionsDialog owner;
	private final Handler handler;

	@Override
	public final void run() {
		// Only obj is set, so msg.what stays 0 in both outcomes.
		Message message = new Message();
		try {
			RootFileUtils.zipAlign(owner.apkFile);
			message.obj = Main.getResString(R.string.zipalign_s);
			handler.sendMessage(message);
		} catch(Exception e) {
			message.obj = Main.getResString(R.string.zipalign_f) + ' ' + e.toString();
			handler.sendMessage(message);
		}
	}

}
