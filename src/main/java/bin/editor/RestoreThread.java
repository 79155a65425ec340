package bin.editor;

/**
 * Hands the panel re-check of onRestart to the UI thread.
 */
final class RestoreThread extends Thread
{
	private final Main main;
	private final PanelState state;

	RestoreThread(Main main, PanelState state)
	{
		this.main = main;
		this.state = state;
	}

	@Override
	public void run()
	{
		main.runOnUiThread(state);
	}
}
