/*
 * Loads a resource table on a background thread and opens the list screen for it. Progress goes
 * through FileOpener's shared handler: code 1 before loading, then code 2 once the activity is
 * started, or code 5 with an error text instead.
 */
package app.apk;

import android.content.Intent;
import android.os.Message;

import bin.editor.ArscList;
import bin.editor.ListTextEditor;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

final class ArscOpener implements Runnable
{
	private final File file;
	private final boolean forResult;
	
	ArscOpener(File file, boolean forResult)
	{
		this.file = file;
		this.forResult = forResult;
	}

	@Override
	public final void run()
	{
		//解析资源表
		try
		{
			// Shows the loading indicator before the slow parse; the matching hide comes from code
			// 2 or code 5.
			FileOpener.messageHandler.sendEmptyMessage(1);
			ArscList.loadFile(this.file);
			ListTextEditor.currentFile = null;
			Intent intent = new Intent(Main.instance, ArscList.class);
			if(this.forResult)
			{
				// Request code 1 lets the launching screen receive the list's result.
				Main.instance.startActivityForResult(intent, 1);
			}
			else
			{
				Main.instance.startActivity(intent);
			}
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = Main.getResString(R.string.out_of_menory);//Out of memory
            FileOpener.messageHandler.sendMessage(msg);
            // Returning here skips code 2, because code 5 already hides the loading indicator in
            // MessageRouter.
            return;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = e.toString();
            FileOpener.messageHandler.sendMessage(msg);
            return;
		}
		FileOpener.messageHandler.sendEmptyMessage(2);
	}
}
