/*
 * Opens the file at path as an ArchiveReader in mode 2, sets adapter.listMode to the same 2, then
 * lists and sorts the entries and reports 0. An IOException in any of these steps reports 1
 * instead.
 */
package app.apk;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

final class ArchiveLoadThread extends Thread
{
	private final String path;
	private final Handler handler;
	final FileBrowser owner;
	
	ArchiveLoadThread(FileBrowser fb, String p, Handler h)
	{
		this.owner = fb;
		this.path = p;
		this.handler = h;
	}
	
	@Override
	public final void run()
	{
		try
		{
			owner.pathState = new ArchiveReader(new File(path), 2);
			owner.saveScrollPosition();
			owner.adapter.listMode = 2;
			owner.archiveFiles = owner.pathState.listArchiveEntries(owner);
			owner.sortList(null);
			handler.sendEmptyMessage(0);
		}
		catch (IOException ioe)
		{
			handler.sendEmptyMessage(1);
		}
	}
}
