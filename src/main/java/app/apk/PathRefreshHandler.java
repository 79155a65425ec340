/*
 * On any message it starts loading for the currently visible rows; the message contents are not
 * read.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class PathRefreshHandler extends Handler
{
	final FileBrowser owner;
	
	PathRefreshHandler(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		owner.adapter.startVisibleLoader();
	}
}
