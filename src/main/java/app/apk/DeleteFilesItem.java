/*
 * Menu task that does its work in isDone, opening a delete dialog for the selected paths under the
 * browser's current path.
 */
package app.apk;

final class DeleteFilesItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		new DeleteDialog(menu.getSelectedPaths(), browser.path);
		return true;
	}

	DeleteFilesItem(FileMenu fileMenu, FileBrowser fileBrowser)
	{
		menu = fileMenu;
		browser = fileBrowser;
	}

	final FileMenu menu;
	private final FileBrowser browser;
}
