/*
 * Makes small bitmaps for the file list from a file path, from image bytes, or from a Drawable.
 * decode reads the size first, then decodes with subsampling and shrinks the result so its longer
 * side is at most Main.dpSize; decodeThumbnail and decodeAndSave feed it a path or bytes.
 */
package app.apk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import bin.editor.Main;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decodes list thumbnails at about Main.dpSize.
 */
final class ThumbnailDecoder {
    private static Bitmap decode(byte[] data, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions; non-positive ones mean the data is not a
        // decodable image.
        options.inJustDecodeBounds = true;
        if(data != null) {
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            BitmapFactory.decodeFile(path, options);
        }
        if(options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int size = Math.max(Main.dpSize, 1);
        // Sampling by the shorter side keeps both sides near or above size, e.g. 4000x3000 at size
        // 96 gives 31.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        // ARGB_4444 uses two bytes per pixel instead of four.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options) : BitmapFactory.decodeFile(path, options);
        if(bitmap == null) {
            return null;
        }
        // Only shrinks: a decode of 200x150 at size 100 gives scale 0.5 and a 100x75 thumbnail,
        // while a 60x40 bitmap is returned as is.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    static Bitmap decodeThumbnail(FileItem item) {
        // A link is decoded from its target path rather than from the link's own entry.
        return decode(null, item.isLink ? item.linkTarget : item.directory + item.name);
    }

    /** Decodes image bytes and writes the thumbnail to pngOut as PNG. */
    static Bitmap decodeAndSave(byte[] data, File pngOut) {
        Bitmap bitmap = decode(data, null);
        if(bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(pngOut);
                // A failed write is ignored and the bitmap is still returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    static Bitmap scaleIcon(Drawable drawable, int width, int height) {
        if(drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are left at the new size after drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
