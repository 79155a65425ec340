/*
 * Chooses the icon for one FileItem row and loads APK icons and image thumbnails into a static
 * ThumbCache that all loaders share. bindIcon runs when a row is bound. It shows a cached bitmap,
 * or an icon chosen from the mime type or extension. For APKs and images it shows a placeholder
 * and calls loadThumbnail. That call decodes on whatever thread calls it, caches the result, and
 * sends message 0 to IconUpdateHandler, which swaps the image on the main thread. The busy and
 * thumbFailed flags keep it from decoding again.
 */
package app.apk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class IconLoader
{
	/**
	 * The loader itself is the view tag, so IconUpdateHandler finds the ImageView only while it is
	 * still bound to this entry; every other icon type sets the tag to null.
	 */
	Object tag = this;
	/**
	 * True while a decode runs, so a repeated bind or load call does not start a second decode.
	 */
	private boolean busy;
	public FileItem entry;
	/**
	 * Set when a decode returns null; after that the "2" placeholder icons are shown and no
	 * further decode is tried.
	 */
	boolean thumbFailed;
	ListView listView;
	/**
	 * Set to true on the first decode and never reset in this class; together with the cache check
	 * it lets a thumbnail be decoded again only after the cache has dropped it.
	 */
	boolean loading;
	
	private String mimeType;
	Handler handler;
	String cacheKey;
	
	public static final ThumbCache thumbCache;
	
	public IconLoader(FileItem fi)
	{
		this.listView = null;
		this.loading = false;
		this.busy = false;
		this.thumbFailed = false;
		this.mimeType = null;
		this.entry = fi;
		this.handler = new IconUpdateHandler(this);
		fi.loader = this;
		// Links are keyed by linkTarget, other files by directory plus name, e.g.
		// "/sdcard/" and "a.png" give "/sdcard/a.png".
		this.cacheKey = (fi.isLink ? fi.linkTarget : new StringBuilder(String.valueOf(fi.directory)).append(fi.name).toString());
	}
	
	public final void bindIcon(ImageView iv, ListView lv, FileListAdapter adapter)
	{
		this.listView = lv;
		// With no key the ImageView keeps whatever image and tag it already had.
		if (this.cacheKey == null)
		{
			return;
		}
		// The cache is checked first, so an entry that has a thumbnail shows it before any type
		// test.
		if (thumbCache.getBitmap(this.cacheKey) != null)
		{
			iv.setImageBitmap(thumbCache.getBitmap(this.cacheKey));
			iv.setTag(null);
			return;
		}
		if (entry.isDirectory)
		{
			iv.setImageResource(R.drawable.fi_dir);
			iv.setTag(null);
			return;
		}
		// The APK test comes before the mime lookup, so .apk files always get the APK icons.
		if (this.entry.name.toLowerCase().endsWith(".apk"))
		{
			iv.setTag(this.tag);
			if (this.thumbFailed)
			{
				iv.setImageResource(R.drawable.fi_apk2);
			}
			else
			{
				iv.setImageResource(R.drawable.fi_apk);
				if (!(this.busy))
				{
					this.loadThumbnail(adapter);
				}
			}
			return;
		}
		// The mime type is looked up once per loader and reused on later binds.
		if (this.mimeType == null)
		{
			this.mimeType = FileIntents.getMimeType(entry.name);
		}
		if (mimeType.startsWith("image"))
		{
			iv.setTag(tag);
			if (this.thumbFailed)
			{
				iv.setImageResource(R.drawable.fi_image2);
			}
			else
			{
				iv.setImageResource(R.drawable.fi_image);
				if (!busy)
				{
					this.loadThumbnail(adapter);
				}
			}
			return;
		}
		if (mimeType.startsWith("video"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_video);
			return;
		}
		if (this.entry.name.toLowerCase().endsWith(".xml"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_xml);
			return;
		}
		if (mimeType.equals("text/plain"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_text);
			return;
		}
		if (mimeType.equals("text/html"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_htm);
			return;
		}
		if (mimeType.startsWith("audio"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_audio);
			return;
		}
		if (mimeType.endsWith("zip") || mimeType.endsWith("x-rar-compressed") || mimeType.endsWith("x-tar"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_zip);
			return;
		}
		if (mimeType.endsWith("msword"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_doc);
			return;
		}
		if (mimeType.equals("application/pdf"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_pdf);
			return;
		}
		if (mimeType.equals("application/vnd.ms-excel"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_xls);
			return;
		}
		if (entry.name.toLowerCase().endsWith(".ttf"))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_ttf);
			return;
		}
		if ((entry.name.toLowerCase().endsWith(".sh")) || (entry.name.toLowerCase().endsWith(".rc")))
		{
			iv.setTag(null);
			iv.setImageResource(R.drawable.fi_sh);
			return;
		}
		iv.setTag(null);
		iv.setImageResource(R.drawable.fi_file);
	}
	
	public final boolean loadThumbnail(FileListAdapter adapter)
	{
		boolean sucess = false;
		Bitmap thumb;
		// A call does nothing while a decode is running, while adapter.paused is set, or when
		// there is no key.
		if (!busy && !adapter.paused && cacheKey != null)
		{
			// A decode starts when it has not failed and either no bitmap is cached or no load has
			// begun. For example, the first call loads; a later call with the bitmap cached does
			// not; after the cache drops the bitmap, the next call loads again.
			if (!thumbFailed && (thumbCache.getBitmap(cacheKey) == null || !loading))
			{
				loading = true;
				busy = true;
				if (entry.name.toLowerCase().endsWith(".apk"))
				{
					// The APK path is linkTarget for links and directory plus name otherwise, and
					// the icon is scaled to Main.dpSize on both sides.
					thumb = ThumbnailDecoder
							.scaleIcon(
									FileIntents.getApkIcon(Main.instance, entry.isLink ? entry.linkTarget : new StringBuilder(String.valueOf(entry.directory))
											.append(entry.name).toString()), Main.dpSize, Main.dpSize);
					if (thumb == null)
					{
						thumbFailed = true;
					}
					else
					{
						thumbCache.putBitmap(thumb, cacheKey);
					}
					// The message is sent on failure too, so the row can switch to the failure
					// icon.
					this.handler.sendEmptyMessage(0);
				}
				else
				{
					if (FileIntents.getMimeType(entry.name).startsWith("image"))
					{
						thumb = ThumbnailDecoder.decodeThumbnail(entry);
						if (thumb == null)
						{
							thumbFailed = true;
						}
						else
						{
							thumbCache.putBitmap(thumb, cacheKey);
						}
						this.handler.sendEmptyMessage(0);
					}
					else
					{
						// Other types clear busy and return false without decoding or sending a
						// message.
						busy = false;
						return false;
					}
				}
				// True means a decode was attempted, whether or not it produced a bitmap.
				sucess = true;
				busy = false;
			}
		}
		
		return sucess;
	}
	
	static
	{
		thumbCache = new ThumbCache((byte)0);
	}
}
