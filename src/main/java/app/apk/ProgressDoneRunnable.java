/*
 * Ends the permission run on the UI thread by first clearing the current panel's selection. If any
 * paths failed, it shows the per_f2 title and those paths and refreshes the dialog. If none
 * failed, it dismisses the dialog and toasts per_s.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ProgressDoneRunnable implements Runnable
{
	final ChecksumThread owner;
	
	ProgressDoneRunnable(ChecksumThread ct)
	{
		this.owner = ct;
	}

	@Override
	public final void run()
	{
		Main.currentPanel().clearSelection();
		if (owner.owner.logBuffer.length() > 0)
		{
			owner.owner.titleView.setText(R.string.per_f2);
			// trim removes the newline left after the last failed path.
			owner.owner.messageView.setText(owner.owner.logBuffer.toString().trim());
			owner.owner.progressDialog.refresh();
		}
		else
		{
			owner.owner.progressDialog.dismiss();
			Main.toastShort(R.string.per_s);
		}
	}
}
