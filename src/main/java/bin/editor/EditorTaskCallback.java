/*
 * Exit choices for ListTextEditor: isDone saves on the calling thread and closes the editor only
 * if the save succeeds, otherwise it shows a failure toast and stays open; run closes the editor
 * without saving.
 */
package bin.editor;

import com.yuewen.mt.R;

import app.apk.Task;
import android.widget.Toast;

final class EditorTaskCallback extends Task {

	final ListTextEditor owner;

	EditorTaskCallback(ListTextEditor editor) {
		owner = editor;
	}

	@Override
	public final boolean isDone() {
		if (owner.save())
			owner.finish();
		else
			Toast.makeText(owner, R.string.save_f, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public final void run() {
		owner.finish();
	}
}
