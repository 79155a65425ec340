/*
 * Fills a gallery with the paths from the opened file's folder, sorted by name ignoring case, and
 * keeps the label in step with the selected item. Gallery touches go to a scale detector and a
 * gesture detector that act on the selected view. Pinch and double tap change its zoom about the
 * touch point, and a scroll pans it only while it is zoomed in.
 */
package bin.editor;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import app.apk.FileIntents;
import app.apk.PhotoGalleryAdapter;
import app.apk.ThumbnailView;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The image viewer: a gallery over the images of the folder of the intent's file, starting at that
 * file, with its name and size below. Double tap or pinch zooms, a drag pans a zoomed image.
 */
public class PhotoViewer extends Activity implements AdapterView.OnItemSelectedListener, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	public static int screenWidth;
	public static int screenHeight;
	private PhotoGalleryAdapter adapter;
	private Gallery gallery;
	private TextView label;
	private GestureDetector gestures;
	private ScaleGestureDetector scaler;
	ThumbnailView current;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_photo);
		// The adapter reads the screen size when it is built.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		File file = new File(getIntent().getData().getPath());
		String[] names = file.getParentFile().list();
		Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
		ArrayList<String> list = new ArrayList<String>();
		for (String name : names) {
			// The opened file is kept even when its type is not an image, so it is always in the
			// list and setSelection below finds it.
			if (name.equals(file.getName()) || FileIntents.getMimeType(name).startsWith("image"))
				list.add(new File(file.getParentFile(), name).getPath());
		}
		adapter = new PhotoGalleryAdapter(this, list);
		label = (TextView) findViewById(R.id.msg);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnTouchListener(this);
		gallery.setSelection(list.indexOf(file.getPath()));
		gestures = new GestureDetector(this, new Gestures());
		scaler = new ScaleGestureDetector(this, this);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		label.setText(adapter.getLabel(position));
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** While an image is zoomed or pinched, the gallery gets no touches, so it does not swipe. */
	public boolean onTouch(View view, MotionEvent e) {
		// The selected view is fetched on each touch because a swipe may have changed it. With no
		// selection the event is left to the gallery.
		current = (ThumbnailView) gallery.getSelectedView();
		if (current == null)
			return false;
		scaler.onTouchEvent(e);
		gestures.onTouchEvent(e);
		// Returning true consumes the event. At scale 1 with no pinch running, the gallery gets
		// the event and can swipe.
		return current.getScale() > 1f || scaler.isInProgress();
	}

	public boolean onScale(ScaleGestureDetector d) {
		// The new scale is the current one times this step's factor, and the focus is turned from
		// gallery into view coordinates. A focus at x 500 over a view whose left is 120 zooms
		// about x 380.
		current.zoomTo(current.getScale() * d.getScaleFactor(), d.getFocusX() - current.getLeft(), d.getFocusY() - current.getTop());
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector d) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector d) {
	}

	private final class Gestures extends GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTap(MotionEvent e) {
			// The tap point is made relative to the view in the same way as in onScale.
			current.toggleZoom(e.getX() - current.getLeft(), e.getY() - current.getTop());
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			// Gesture deltas point opposite to the finger, hence the negation. At scale 1 the
			// scroll is consumed without panning.
			if (current.getScale() > 1f)
				current.panBy(-dx, -dy);
			return true;
		}
	}
}
