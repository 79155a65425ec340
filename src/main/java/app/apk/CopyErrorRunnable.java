/*
 * Reports a failed copy or move on the UI: it logs the error, reloads the destination panel,
 * updates the source panel, and shows a long toast. For a move the source is the inactive panel;
 * for a copy it is the current one.
 */
package app.apk;

import android.util.Log;

import bin.editor.Main;

import com.yuewen.mt.R;

final class CopyErrorRunnable implements Runnable
{
	private final boolean isMove;
	private final Throwable error;
	final CopyThread owner;
	
	CopyErrorRunnable(CopyThread cp, Throwable e, boolean move)
	{
		this.owner = cp;
		this.error = e;
		this.isMove = move;
	}
	
	@Override
	public final void run()
	{
		Log.e("copy_e", error.toString());
		FileBrowser source;
		if (isMove)
		{
			source = Main.inactivePanel();
		}
		else
		{
			source = Main.currentPanel();
		}
		
		FileBrowser dest;
		if (isMove)
		{
			dest = Main.currentPanel();
		}
		else
		{
			dest = Main.inactivePanel();
		}
		dest.reload();
		// A prefix match, so a source root of "/sdcard/a" under a destination root of "/sdcard"
		// takes the checkHome path.
		if (source.rootPath.startsWith(dest.rootPath))
		{
			source.checkHome();
		}
		else
		{
			source.updateTitle();
		}
		Main.toastLongText(new StringBuilder(String.valueOf(Main.getResString(R.string.copy_f))).append("\n").append(error.toString()).toString());
	}
}
