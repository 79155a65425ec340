package bin.editor;

import app.apk.AddFileTask;
import app.apk.Task;

/**
 * OK on the "file changed" prompt: writes the edited file back into its archive.
 */
final class FileChangedListener extends Task
{
	FileChangedListener(Main main)
	{
	}

	@Override
	public boolean isDone()
	{
		new AddFileTask(Main.currentFile, Main.pendingAction);
		Main.confirmPending = true;
		return true;
	}

	@Override
	public void run()
	{
	}
}
