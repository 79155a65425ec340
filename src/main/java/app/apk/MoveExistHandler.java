/*
 * On any message, it uses an OverwriteDialog to ask what to do because task.currentName already
 * exists. LinkCallback receives the answer and always calls FileMover.answerConflict.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class MoveExistHandler extends Handler {
	final FileMover task;

	MoveExistHandler(FileMover task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		OverwriteDialog dialog = new OverwriteDialog();
		dialog.show(new StringBuilder(String.valueOf(task.currentName)).append(Main.getResString(R.string.exist)).toString(), new LinkCallback(this));
		super.handleMessage(msg);
	}
}
