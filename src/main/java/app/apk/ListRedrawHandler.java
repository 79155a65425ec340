/*
 * On any message it refreshes the adapter, hides the progress view, then starts loading for the
 * visible rows.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ListRedrawHandler extends Handler
{
	final FileBrowser owner;
	
	ListRedrawHandler(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		owner.adapter.notifyDataSetChanged();
		owner.progressView.setVisibility(View.INVISIBLE);
		owner.adapter.startVisibleLoader();
	}
}
