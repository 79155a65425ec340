/*
 * Updates a row image on the main looper after IconLoader's decode. It does nothing before
 * bindIcon has set listView, or when no ImageView carries the loader's tag, which happens once the
 * row has been rebound to another entry. It shows the cached bitmap, a failure icon, or no image.
 */
package app.apk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.yuewen.mt.R;

final class IconUpdateHandler extends Handler
{
	final IconLoader owner;
	
	IconUpdateHandler(IconLoader il)
	{
		// loaders are made on the listing thread; rows are updated on the UI thread
		super(Looper.getMainLooper());
		this.owner = il;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (owner.listView == null)
		{
			return;
		}
		ImageView iv = (ImageView)owner.listView.findViewWithTag(owner.tag);
		if (iv != null)
		{
			if (IconLoader.thumbCache.getBitmap(owner.cacheKey) != null)
			{
				iv.setImageBitmap(IconLoader.thumbCache.getBitmap(owner.cacheKey));
			}
			else if (owner.thumbFailed)
			{
				// Failure icons exist only for APKs and images; a failed entry of any other type
				// keeps its current image.
				if (owner.entry.name.toLowerCase().endsWith(".apk"))
				{
					iv.setImageResource(R.drawable.fi_apk2);
				}
				else if (FileIntents.getMimeType(owner.entry.name).startsWith("image"))
				{
					iv.setImageResource(R.drawable.fi_image2);
				}
			}
			else
			{
				iv.setImageBitmap(null);
			}
		}		
	}
}
