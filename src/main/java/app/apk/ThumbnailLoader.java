/*
 * Provides a thumbnail for one image entry, keyed by the entry's hex CRC both in the memory cache
 * and in the file name under "MT/.thumbnails", so entries with the same CRC share a thumbnail.
 * loadIcon sets a list row's image from the cache or from a placeholder and tags the view.
 * loadThumbnail fills the cache from the disk file or by decoding the entry's bytes, then messages
 * IconHandler, which updates the view if it still carries the tag. A failed load sets iconFailed,
 * which switches the placeholder and stops later attempts.
 */
package app.apk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class ThumbnailLoader {
	public ArchiveEntry entry;
	ListView listView;
	/**
	 * The loader itself is the view tag, so IconHandler only finds views still showing this entry.
	 */
	Object tag = this;
	String cacheKey;
	boolean iconFailed = false;
	/**
	 * The handler is created together with the loader, so handleMessage runs on the looper of the
	 * thread that constructs it.
	 */
	Handler handler = new IconHandler(this);

	private boolean loading = false;

	public ThumbnailLoader(final ArchiveEntry entry) {
		this.entry = entry;
		this.entry.loader = this;
		this.cacheKey = String.valueOf(Long.toHexString(entry.getCrc()));
	}

	public final void loadIcon(final ImageView imageView, final ListView listView) {
		if (IconLoader.thumbCache.getBitmap(cacheKey) != null) {
			imageView.setImageBitmap(IconLoader.thumbCache.getBitmap(cacheKey));
			// Clearing the tag keeps a later IconHandler message from matching this view.
			imageView.setTag(null);
		} else {
			this.listView = listView;
			imageView.setTag(tag);

			if (iconFailed) {
				imageView.setImageResource(R.drawable.fi_image2);
			} else {
				imageView.setImageResource(R.drawable.fi_image);
			}
		}
	}

	public final boolean loadThumbnail(final ArchiveReader archive) {
		if (!iconFailed) {
			// Returns false without work only after a failure, or once a load has started and a
			// bitmap is cached; true means an attempt ran.
			if (IconLoader.thumbCache.getBitmap(cacheKey) == null || !loading) {
				loading = true;
				Bitmap bitmap = null;
				File file = new File(new StringBuffer(Main.rootPath).append("/MT/.thumbnails/").append(Long.toHexString(entry.getCrc()))
						.append(".png").toString());
				if (file.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// ARGB_4444 uses half the memory per pixel of the default ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					bitmap = BitmapFactory.decodeFile(file.getPath(), options);
					if (bitmap != null) {
						IconLoader.thumbCache.putBitmap(bitmap, cacheKey);
					}
				} else {
					InputStream inputStream = null;
					ByteArrayOutputStream outputStream = null;
					try {
						// The entry is read fully into memory before
						// ThumbnailDecoder.decodeAndSave, which is also given the target file.
						inputStream = archive.zipFile.getInputStream(entry);
						outputStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int length = 0;
						while (true) {
							length = inputStream.read(buffer, 0, buffer.length);
							if (length == -1)
								break;
							outputStream.write(buffer, 0, length);
						}
						IconLoader.thumbCache.putBitmap(bitmap = ThumbnailDecoder.decodeAndSave(outputStream.toByteArray(), file), cacheKey);
					} catch (Exception e) {
						// Errors are only logged. bitmap stays null, and the entry is marked as
						// failed below.
						Log.e("loadIcon", new StringBuilder(String.valueOf(e.getMessage())).append(":").toString());
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
							}
						}
					}
				}

				if (bitmap == null) {
					iconFailed = true;
				}

				handler.sendMessage(new Message());
				System.gc();

				return true;
			}
		}
		return false;
	}
}
