/*
 * Handler that, on any message, shows an OverwriteDialog naming the existing file from
 * owner.archivePath and passes the answer to an ExistChoiceListener.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ExistPromptHandler extends Handler {
	final ZipUncompressDialog owner;

	ExistPromptHandler(ZipUncompressDialog dialog) {
		this.owner = dialog;

	}

	@Override
	public final void handleMessage(Message msg) {
		new OverwriteDialog().show(
				owner.archivePath + Main.getResString(R.string.exist),
				new ExistChoiceListener(this));
		super.handleMessage(msg);
	}
}
