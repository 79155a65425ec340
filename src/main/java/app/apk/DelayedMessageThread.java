/*
 * Waits 300 ms on its own thread, then sends empty message 0 to the given handler; an interrupt
 * only ends the wait early.
 */
package app.apk;

import android.os.Handler;

final class DelayedMessageThread extends Thread
{
	@Override
	public void run()
	{
		try
		{
			Thread.sleep(delay);
		}
		catch (InterruptedException e){}
		handler.sendEmptyMessage(0);
	}

	DelayedMessageThread(FileBrowser fileBrowser, Handler handler1)
	{
		browser = fileBrowser;
		delay = 300;
		handler = handler1;
	}

	final FileBrowser browser;
	private final int delay;
	private final Handler handler;
}
