/*
 * Supplies gallery views for a list of image paths, decoding each image into a down-sampled
 * thumbnail cached by position. getView starts an ImageLoaderThread and polls until its position's
 * slot is filled; that thread loads nearby slots and frees farther ones through the two static
 * helpers. A failed decode stores the shared placeholder bitmap, so a slot is never left null once
 * loaded, and recycling skips the placeholder.
 */
package app.apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import bin.editor.PhotoViewer;

import com.yuewen.mt.R;

import java.util.ArrayList;

public final class PhotoGalleryAdapter extends BaseAdapter {
	/**
	 * The thumbnail area budget is half the screen in each dimension, a quarter of its pixels.
	 */
	int thumbWidth = PhotoViewer.screenWidth / 2;
	int thumbHeight = PhotoViewer.screenHeight / 2;
	Bitmap[] thumbnails;
	ArrayList paths;
	private Context context;
	public String[] dimensions;
	public static Bitmap defaultBitmap;

	public PhotoGalleryAdapter(Context c, ArrayList fileNames) {
		this.context = c;
		if (defaultBitmap == null) {
			defaultBitmap = ((BitmapDrawable) c.getResources().getDrawable(R.drawable.fi_image2)).getBitmap();
		}
		this.paths = fileNames;
		this.dimensions = new String[fileNames.size()];
		this.thumbnails = new Bitmap[fileNames.size()];
	}

	static void loadThumbnail(PhotoGalleryAdapter owner, int index) {
		if ((index < 0) || (index >= owner.thumbnails.length))
			return;
		if (owner.thumbnails[index] != null)
			return;
		Bitmap[] bm = owner.thumbnails;
		String file = (String) owner.paths.get(index);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);
		opt.inJustDecodeBounds = false;

		int width = opt.outWidth;
		int height = opt.outHeight;
		owner.dimensions[index] = (width + "x" + height);

		int size = width * height;
		int maxSize = owner.thumbWidth * owner.thumbHeight;
		if (size > maxSize) {
			// For example, a 4000x3000 image against a 540x960 budget gives 12000000 / 518400 = 23
			// by integer division, whose root truncates to a sample size of 4.
			opt.inSampleSize = ((int) Math.sqrt(size / maxSize));
		}
		// Raised to 1 when no down-sampling was set.
		if (opt.inSampleSize <= 0)
			opt.inSampleSize = 1;
		bm[index] = BitmapFactory.decodeFile(file, opt);
		if (owner.thumbnails[index] == null)
			owner.thumbnails[index] = defaultBitmap;
	}

	static void recycleThumbnail(PhotoGalleryAdapter owner, int index) {
		if ((index < 0) || (index >= owner.thumbnails.length))
			return;
		if ((owner.thumbnails[index] != null) && (owner.thumbnails[index] != defaultBitmap)) {
			owner.thumbnails[index].recycle();
			owner.thumbnails[index] = null;
		}
	}

	public final int getCount() {
		return this.paths.size();
	}

	public final Object getItem(int position) {
		return null;
	}

	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		new ImageLoaderThread(this, position).start();

		// Blocks the calling thread in 100 ms steps until the loader fills the slot; interrupts
		// are ignored and the wait continues.
		while (this.thumbnails[position] == null) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}

		ThumbnailView iv = new ThumbnailView(this.context, this.thumbnails[position].getWidth(),
				this.thumbnails[position].getHeight());

		iv.setImageBitmap(this.thumbnails[position]);
		iv.setLayoutParams(new Gallery.LayoutParams(-1, -1));

		return iv;
	}

	/**
	 * For example, "/pics/a.jpg" gives "a.jpg", a newline, then its WxH size, which reads "null"
	 * if that position was never loaded.
	 */
	public final String getLabel(int index) {
		String filePath = (String) this.paths.get(index);
		int p = filePath.lastIndexOf("/");
		if (p != -1) {
			return filePath.substring(p + 1, filePath.length()) + "\n" + this.dimensions[index];
		}
		return filePath + "\n" + this.dimensions[index];
	}
}
