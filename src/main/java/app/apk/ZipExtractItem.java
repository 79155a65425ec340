/*
 * Menu task that, in isDone, starts an ExtractTask for the selected names with the browser's
 * current path.
 */
package app.apk;

final class ZipExtractItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		new ExtractTask(menu.getSelectedNames(), browser.path);
		return true;
	}

	ZipExtractItem(FileMenu fileMenu, FileBrowser fileBrowser)
	{
		menu = fileMenu;
		browser = fileBrowser;
	}

	final FileMenu menu;
	private final FileBrowser browser;
}
