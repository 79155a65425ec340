/*
 * Opens the file at path as an ArchiveReader in mode 1, sets adapter.listMode to the same 1, then
 * lists and sorts the zip entries and reports 0. An IOException in any of these steps reports 1
 * instead.
 */
package app.apk;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

final class ZipLoadThread extends Thread
{
	private final String path;
	private final Handler handler;
	final FileBrowser owner;
	
	ZipLoadThread(FileBrowser fb, String p, Handler h)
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
			owner.pathState = new ArchiveReader(new File(path), 1);
			owner.saveScrollPosition();
			owner.adapter.listMode = 1;
			owner.zipFiles = owner.pathState.listZipEntries(owner);
			owner.sortList(null);
			handler.sendEmptyMessage(0);
		}
		catch (IOException ioe)
		{
			handler.sendEmptyMessage(1);
		}
	}
}
