/*
 * Lists the entries of the archive already open in pathState off the UI thread, sorts them, then
 * sends message 0 to the given handler.
 */
package app.apk;

import android.os.Handler;

final class ArchiveListThread extends Thread
{
	private final Handler handler;
	final FileBrowser owner;
	
	ArchiveListThread(FileBrowser fb, Handler h)
	{
		this.owner = fb;
		this.handler = h;
	}
	
	@Override
	public final void run()
	{
		owner.archiveFiles = owner.pathState.listArchiveEntries(owner);
		owner.sortList(null);
		handler.sendEmptyMessage(0);
	}
}
