/*
 * Menu task that, in isDone, starts a FileMover moving the selected paths from this browser's
 * directory into the other browser's directory, then reports completion.
 */
package app.apk;

final class MoveItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		new FileMover(menu.getSelectedPaths(), browser.path, target.path);
		return true;
	}

	MoveItem(FileMenu fileMenu, FileBrowser fileBrowser1, FileBrowser fileBrowser)
	{
		menu = fileMenu;
		browser = fileBrowser1;
		target = fileBrowser;
	}

	final FileMenu menu;
	private final FileBrowser browser;
	private final FileBrowser target;
}
