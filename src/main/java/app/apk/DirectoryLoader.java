/*
 * Loads a directory listing off the UI thread: it lists and sorts the entries, prepares
 * thumbnails, and signals the browser's handler to show them.
 */
package app.apk;

final class DirectoryLoader extends Thread
{
	@Override
	public void run()
	{
		browser.cleanupResources();
		// The stored path always ends in a slash, e.g. "/sdcard" becomes "/sdcard/", so the
		// lastPath comparison below does not treat the two spellings as different directories.
		if (!path.endsWith("/"))
		{
			browser.path = (new StringBuilder(String.valueOf(path))).append("/").toString();
		}
		else
		{
			browser.path = path;
		}
		if (!browser.lastPath.equals(browser.path))
		{
			browser.lastPath = browser.path;
			browser.refreshHomeState();
		}
		FileListResult result = FileIntents.listDirectory(browser.path, browser);
		browser.pendingItems = result.items;
		browser.sortList(result);
		browser.prepareThumbnails();
		browser.handler.sendEmptyMessage(0);
	}

	DirectoryLoader(FileBrowser fileBrowser, String s)
	{
		browser = fileBrowser;
		path = s;
	}

	final FileBrowser browser;
	private final String path;
}
