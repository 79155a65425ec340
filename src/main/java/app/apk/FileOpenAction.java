/*
 * Action handed to the dex-open confirmation dialog, offering two ways of opening the same file.
 */
package app.apk;

import java.io.File;

final class FileOpenAction extends Task
{
	private final File file;
	private final boolean forResult;
	
	FileOpenAction(File file, boolean forResult)
	{
		this.file = file;
		this.forResult = forResult;
	}

    @Override
    public final boolean isDone()
    {
    	// Starts the task on a new thread and returns true at once.
    	new Thread(new OpenFileTask(this, this.file, this.forResult)).start();
    	return true;
    }

    @Override
    public final void run()
    {
    	// Opens the file as a class list on ClassOpener's own thread.
    	new ClassOpener(this, this.file, this.forResult).start();
    }
}
