package app.apk;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of thumbnails by key, bounded to an eighth of the heap.
 */
public final class ThumbCache extends LruCache<String, Bitmap> {
    ThumbCache(byte unused) {
        super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : get(key);
    }

    public void putBitmap(Bitmap bitmap, String key) {
        if(bitmap != null && key != null) {
            put(key, bitmap);
        }
    }
}
