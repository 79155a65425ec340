/*
 * Signs the dialog's APK into a sibling file with _sign before the extension, then zip-aligns that
 * file. Each stage is reported to the handler as a string-resource id in msg.what.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

final class SignThread extends Thread {
	
	SignThread(ApkOptionsDialog optionsDialog, Handler handler) {
		this.owner = optionsDialog;
		this.handler = handler;
	}

	final ApkOptionsDialog owner;
	private final Handler handler;


	@Override
	public final void run() {
		String name = owner.apkFile.getName(); //不带路径
		int extIndex = name.lastIndexOf('.');
		// E.g. app.apk becomes app_sign.apk, and a name with no dot such as app becomes app_sign.
		String newName = extIndex == -1 ? (name + "_sign") : (name.substring(0, extIndex) + "_sign" + name.substring(extIndex)); //在后缀前插入_sign
		File outFile = new File(owner.apkFile.getParentFile(), newName);
		try {
			Signer.sign(owner.apkFile, outFile);
		} catch(Exception e) {
			// On signing failure the thread returns early, so no zipalign or success message
			// follows.
			outFile.delete(); //失败要删除半成品
			Signer.cache = null; //释放内存
			System.gc();
			handler.sendEmptyMessage(R.string.sign_f);
			return;
		}
		Signer.cache = null; //释放内存
		handler.sendEmptyMessage(-1); //通知界面开始zipalign
		try {
			RootFileUtils.zipAlign(outFile);
		} catch(Exception e) {
			handler.sendEmptyMessage(R.string.zipalign_f);
		}
		System.gc();
		Main.currentPanel().selectedNames.add(outFile.getName());
		handler.sendEmptyMessage(R.string.sign_s);
	}
		

}
