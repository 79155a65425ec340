/*
 * Sorts the list the adapter currently shows (mode 0 local files, 1 zip entries, 2 rar entries) by
 * the browser's sort key and direction on a worker thread, then sends message 0 to the handler;
 * any other mode sorts nothing.
 */
package app.apk;

import android.os.Handler;

import java.util.Collections;

final class SortThread extends Thread
{
	@Override
	public void run()
	{
		// the first entry ("..") stays on top while the rest is sorted
		switch (browser.adapter.listMode)
		{
			default:
				break;

			case 0:
				if (browser.localList.size() > 0)
				{
					// A one-character path such as "/" sorts every entry; longer paths take entry
					// 0 out, sort the rest, and put it back at index 0.
					if (browser.path.length() > 1)
					{
						FileItem fileItem = (FileItem)browser.localList.get(0);
						browser.localList.remove(0);
						Collections.sort(browser.localList, new FileComparator(browser.sortKey, browser.sortDescending));
						browser.localList.add(0, fileItem);
					}
					else
					{
						Collections.sort(browser.localList, new FileComparator(browser.sortKey, browser.sortDescending));
					}
				}
				break;

			case 1:
				if (browser.zipList.size() > 0)
				{
					// Archive lists always pin entry 0, whatever folder is open.
					ArchiveEntry zipentry = (ArchiveEntry)browser.zipList.get(0);
					browser.zipList.remove(0);
					Collections.sort(browser.zipList, new EntryComparator(browser.sortKey, browser.sortDescending));
					browser.zipList.add(0, zipentry);
				}
				break;

			case 2:
				if (browser.archiveList.size() > 0)
				{
					RarEntry first = (RarEntry)browser.archiveList.get(0);
					browser.archiveList.remove(0);
					Collections.sort(browser.archiveList, new RarEntryComparator(browser.sortKey, browser.sortDescending));
					browser.archiveList.add(0, first);
				}
				break;
		}
		handler.sendEmptyMessage(0);
		return;
	}

	SortThread(FileBrowser fileBrowser, Handler handler1)
	{
		browser = fileBrowser;
		handler = handler1;
	}

	final FileBrowser browser;
	private final Handler handler;
}
