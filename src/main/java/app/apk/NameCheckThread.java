/*
 * Reloads an open archive on a worker thread and lists its current folder. After loading, it
 * checks that the stored folder prefix still matches an entry and falls back to the archive root
 * when none does. It then fills the zip or rar list, sorts it, and reports to the handler: 0 on
 * success, 1 on any throwable.
 */
package app.apk;

import android.os.Handler;

final class NameCheckThread extends Thread
{
	@Override
	public void run()
	{
		boolean found;
		try
		{
			found = false;
			browser.pathState.load();
			ArchiveReader zf = browser.pathState;
			String prefix = browser.pathState.currentPath;
			// An empty prefix is the archive root, which needs no check.
			if (prefix.length() == 0)
			{
				found = true;
			}
			else
			{
				// the prefix is kept only if some entry still starts with it
				switch (zf.type)
				{
					case 1:
						ArchiveEntry zipentry[] = zf.entries;
						int j = zipentry.length;

						for (int k = 0; k < j; k++)
						{
							if (!zipentry[k].getName().startsWith(prefix))
							{
								continue;
							}

							found = true;
							break;
						}

						break;

					case 2:
						RarEntry entries[] = zf.archiveEntries;
						int count = entries.length;
						int index = 0;
						while (index < count)
						{
							RarEntry entry = entries[index];
							String name;
							if (entry.isDirectory())
							{
								// Directory names get a trailing "/" before the comparison, e.g.
								// entry "res" is tested as "res/".
								name = (new StringBuilder(String.valueOf(entry.getName()))).append("/").toString();
							}
							else
							{
								name = entry.getName();
							}
							if (!name.startsWith(prefix))
							{
								index++;
								continue;
							}
							found = true;
							break;
						}
						break;
				}
			}
			if (!found)
			{
				browser.pathState.currentPath = "";
			}
			// Type 1 results go to zipFiles; every other type goes to archiveFiles.
			if (zf.type == 1)
				browser.zipFiles = browser.pathState.list(browser);
			else
				browser.archiveFiles = browser.pathState.list(browser);
			browser.sortList(null);
			handler.sendEmptyMessage(0);
		}
		catch (Throwable throwable)
		{
			handler.sendEmptyMessage(1);
		}
	}

	NameCheckThread(FileBrowser fileBrowser, Handler handler1)
	{
		browser = fileBrowser;
		handler = handler1;
	}

	final FileBrowser browser;
	private final Handler handler;
}
