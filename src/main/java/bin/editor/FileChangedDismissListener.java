package bin.editor;

import android.content.DialogInterface;

/**
 * Closing the "file changed" prompt without writing back drops the extracted copy.
 */
final class FileChangedDismissListener implements DialogInterface.OnDismissListener
{
	FileChangedDismissListener(Main main)
	{
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (!Main.confirmPending)
			Main.currentFile.delete();
		Main.currentFile = null;
		Main.pendingAction = null;
	}
}
