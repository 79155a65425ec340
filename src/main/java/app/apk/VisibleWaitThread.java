/*
 * Polls every 100 ms until row position lies within the visible range and its view has a tag, then
 * sends the position as the message's what value.
 */
package app.apk;

import android.os.Handler;

final class VisibleWaitThread extends Thread
{
	private final Handler handler;
	private final int position;
	final FileBrowser owner;
	
	VisibleWaitThread(FileBrowser fb, int pos, Handler h)
	{
		this.owner = fb;
		this.position = pos;
		this.handler = h;
	}
	
	@Override
	public final void run()
	{
		// wait until the row is on screen and its view holder is bound
		while (true)
		{
			if ((owner.listView.getFirstVisiblePosition() <= position) && (owner.listView.getLastVisiblePosition() >= position))
			{
				// The child index is the position minus the first visible position, the same
				// mapping LocateHandler uses.
				if (owner.listView.getChildAt(position - owner.listView.getFirstVisiblePosition()).getTag() != null)
				{
					break;
				}
			}
			try
			{
				// An interruption is swallowed and the loop goes on, so the thread ends only once
				// the row appears.
				Thread.sleep(100L);
			}
			catch (InterruptedException ie)
			{
				
			}
		}
		handler.sendEmptyMessage(position);
	}
}
