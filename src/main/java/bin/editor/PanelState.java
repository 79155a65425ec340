package bin.editor;

/**
 * Re-reads both panels on the UI thread; each reloads only if its folder changed.
 */
final class PanelState implements Runnable
{
	PanelState(Main main)
	{
	}

	@Override
	public void run()
	{
		Main.leftPanel.checkHome();
		Main.rightPanel.checkHome();
	}
}
