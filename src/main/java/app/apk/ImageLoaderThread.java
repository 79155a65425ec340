/*
 * Loads the thumbnail for one gallery position on a background thread, then its two neighbours on
 * each side, and recycles the bitmaps three positions away so those just outside the window are
 * freed.
 */
package app.apk;

final class ImageLoaderThread extends Thread {
	final PhotoGalleryAdapter owner;
	private final int index;

	ImageLoaderThread(PhotoGalleryAdapter adapter, int index) {
		this.owner = adapter;
		this.index = index;
	}

	public final void run() {
		// The requested index goes first because getView is polling for it.
		PhotoGalleryAdapter.loadThumbnail(this.owner, this.index);
		PhotoGalleryAdapter.loadThumbnail(this.owner, this.index + 1);
		PhotoGalleryAdapter.loadThumbnail(this.owner, this.index + 2);
		PhotoGalleryAdapter.loadThumbnail(this.owner, this.index - 1);
		PhotoGalleryAdapter.loadThumbnail(this.owner, this.index - 2);
		PhotoGalleryAdapter.recycleThumbnail(this.owner, this.index + 3);
		PhotoGalleryAdapter.recycleThumbnail(this.owner, this.index - 3);
	}
}
