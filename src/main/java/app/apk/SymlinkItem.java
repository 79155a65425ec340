/*
 * Menu task that, in isDone, opens a SymlinkDialog linking the selected paths from this browser's
 * directory into the other browser's directory, then reports completion.
 */
package app.apk;

final class SymlinkItem extends Task
{
	@Override
	public void run(){}

	@Override
	public boolean isDone()
	{
		new SymlinkDialog(menu.getSelectedPaths(), browser.path, target.path);
		return true;
	}

	SymlinkItem(FileMenu fileMenu, FileBrowser fileBrowser, FileBrowser fileBrowser1)
	{
		menu = fileMenu;
		browser = fileBrowser;
		target = fileBrowser1;
	}

	final FileMenu menu;
	private final FileBrowser target;
	private final FileBrowser browser;
}
