package app.apk;

final class ExtractItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		// Opens a DeleteDialog for the selected paths in this pane's directory.
		DeleteDialog deleteFiles = new DeleteDialog(menu.getSelectedPaths(), browser.path);
		return true;
	}

	ExtractItem(FileMenu fileMenu, FileBrowser fileBrowser)
	{
		menu = fileMenu;
		browser = fileBrowser;
	}

	final FileMenu menu;
	private final FileBrowser browser;
}
