/*
 * Takes a list position in msg.what, such as the one VisibleWaitThread sends, and colors that
 * row's name with R.color.locate. The value -1 only restarts the visible-row loader.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class LocateHandler extends Handler
{
	final FileBrowser owner;
	
	LocateHandler(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == -1)
		{
			owner.adapter.startVisibleLoader();
			return;
		}
		
		// msg.what is the list position of the located entry
		View v = owner.listView.getChildAt(msg.what - owner.listView.getFirstVisiblePosition());
		// The child index is the position minus the first visible position; for example, position
		// 12 with 10 first visible gives child 2. The result is null if the row has scrolled away.
		if (v != null)
		{
			((ViewHolder)v.getTag()).nameView.setTextColor(Main.instance.getResources().getColor(R.color.locate));
		}
	}
}
