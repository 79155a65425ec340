package bin.editor;

import app.apk.RootCheck;

/**
 * Checks for root behind the loading dialog, then finishes the start-up on the UI thread.
 */
final class LoaderThread extends Thread
{
	private final Main main;
	private final LoadTask task;

	LoaderThread(Main main, LoadTask task)
	{
		this.main = main;
		this.task = task;
	}

	@Override
	public void run()
	{
		RootCheck.check();
		main.runOnUiThread(task);
	}
}
