/*
 * Copies the symlink dialog's current message into its message view on the handler's thread, so
 * worker threads can update the text.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class LinkMessageHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		dialog.msgView.setText(dialog.message);
		super.handleMessage(msg);
	}

	LinkMessageHandler(SymlinkDialog symlinkDialog)
	{
		dialog = symlinkDialog;
	}

	final SymlinkDialog dialog;
}
