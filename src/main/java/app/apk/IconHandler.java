/*
 * Refreshes a list row's icon after ThumbnailLoader finishes, running on the looper the handler
 * was created on. It looks the view up by the loader's tag, so a row that was recycled for another
 * entry no longer matches and is left alone. A found view gets the cached thumbnail or a
 * placeholder chosen by iconFailed.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.yuewen.mt.R;

final class IconHandler extends Handler {
	final ThumbnailLoader loader;

	IconHandler(ThumbnailLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public final void handleMessage(final Message message) {
		if (loader.listView == null) {
			return;
		}
		ImageView imageView = (ImageView) loader.listView.findViewWithTag(loader.tag);
		if (imageView != null) {
			if (IconLoader.thumbCache.getBitmap(loader.cacheKey) != null) {
				imageView.setImageBitmap(IconLoader.thumbCache.getBitmap(loader.cacheKey));
			} else {
				if (loader.iconFailed)
					imageView.setImageResource(R.drawable.fi_image2);
				else
					imageView.setImageResource(R.drawable.fi_image);
			}
		}
	}
}
