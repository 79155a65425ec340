package app.apk;

final class RemoveItem extends Task
{
	@Override
	public void run()
	{}

	@Override
	public boolean isDone()
	{
		// Starts a RemoveTask with the selected names.
		new RemoveTask(menu.getSelectedNames());
		return true;
	}

	RemoveItem(FileMenu fileMenu)
	{
		menu = fileMenu;
	}

	final FileMenu menu;
}
