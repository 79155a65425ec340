package app.apk;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.widget.ImageView;

/**
 * One image of the viewer's gallery: fitted to the view and centred, zoomed from 1x to 5x about a
 * point and panned while zoomed, always kept inside the view or centred in it.
 */
public final class ThumbnailView extends ImageView {
	Handler handler = new Handler();
	private final int bitmapWidth;
	private final int bitmapHeight;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();

	public ThumbnailView(Context context, int bitmapWidth, int bitmapHeight) {
		super(context);
		this.bitmapWidth = bitmapWidth;
		this.bitmapHeight = bitmapHeight;
		setScaleType(ScaleType.MATRIX);
	}

	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float scale = Math.min((float) w / bitmapWidth, (float) h / bitmapHeight);
		baseMatrix.setScale(scale, scale);
		baseMatrix.postTranslate((w - bitmapWidth * scale) / 2, (h - bitmapHeight * scale) / 2);
		zoomMatrix.reset();
		apply();
	}

	public final float getScale() {
		float[] v = new float[9];
		zoomMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	public final void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(scale, 5f));
		float d = scale / getScale();
		zoomMatrix.postScale(d, d, centerX, centerY);
		apply();
	}

	/** Double tap: zooms to 2.5x about the point, or back to 1x, in a 200 ms animation. */
	public final void toggleZoom(float x, float y) {
		float target = getScale() > 1f ? 1f : 2.5f;
		handler.post(new AnimationTask(this, System.currentTimeMillis(), getScale(), (target - getScale()) / 200f, x, y));
	}

	public final void panBy(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		float[] v = new float[9];
		drawMatrix.getValues(v);
		float w = bitmapWidth * v[Matrix.MSCALE_X], h = bitmapHeight * v[Matrix.MSCALE_Y];
		float dx = w < getWidth() ? (getWidth() - w) / 2 - v[Matrix.MTRANS_X] : Math.max(getWidth() - w, Math.min(0, v[Matrix.MTRANS_X])) - v[Matrix.MTRANS_X];
		float dy = h < getHeight() ? (getHeight() - h) / 2 - v[Matrix.MTRANS_Y] : Math.max(getHeight() - h, Math.min(0, v[Matrix.MTRANS_Y])) - v[Matrix.MTRANS_Y];
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}
}
