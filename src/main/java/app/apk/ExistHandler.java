/*
 * On the UI thread, asks how to handle a name clash during copying, showing the conflicting name,
 * and passes the answer to PromptCallback.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ExistHandler extends Handler {
	
	ExistHandler(FileCopier copier) {
		this.owner = copier;
	}
	
	final FileCopier owner;

	@Override
	public final void handleMessage(Message msg) {
		new OverwriteDialog().show(owner.conflictName + Main.getResString(R.string.exist), new PromptCallback(this));
		super.handleMessage(msg);
	}

}
