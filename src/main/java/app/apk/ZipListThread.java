/*
 * Lists the entries of the zip open in pathState off the UI thread, sorts them, and sends message
 * 0 to the handler.
 */
package app.apk;

import android.os.Handler;

final class ZipListThread extends Thread
{
	private final Handler handler;
	final FileBrowser owner;
	
	ZipListThread(FileBrowser fb, Handler h)
	{
		this.owner = fb;
		this.handler = h;
	}
	
	@Override
	public final void run()
	{
		owner.zipFiles = owner.pathState.listZipEntries(owner);
		owner.sortList(null);
		handler.sendEmptyMessage(0);
	}
}
