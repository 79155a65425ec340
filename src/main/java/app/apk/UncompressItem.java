/*
 * Menu task that, in isDone, starts a FilteredUncompressTask for the menu's archive entry names
 * into the browser's current path.
 */
package app.apk;

final class UncompressItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		new FilteredUncompressTask(FileMenu.getArchiveEntryNames(menu), browser.path);
		return true;
	}

	UncompressItem(FileMenu fileMenu, FileBrowser fileBrowser)
	{
		menu = fileMenu;
		browser = fileBrowser;
	}

	final FileMenu menu;
	private final FileBrowser browser;
}
