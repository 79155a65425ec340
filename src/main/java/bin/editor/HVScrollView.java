/*
 * Pans a single child in both directions. The child is measured at its natural size, and a move
 * scrolls by the finger's delta. Lifting the finger starts a fling from the tracked velocity,
 * which computeScroll advances each frame. Every position goes through scrollTo, which clamps it
 * between 0 and the child size minus the view size.
 */
package bin.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A frame that scrolls its one child both ways: drag and fling, kept inside the child.
 */
public class HVScrollView extends FrameLayout {
	private final OverScroller scroller;
	private VelocityTracker tracker;
	private float lastX;
	private float lastY;

	public HVScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
	}

	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		// UNSPECIFIED on both axes lets the child take its full size, which is what gives maxX and
		// maxY something to scroll through.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	private int maxX() {
		// A child 800 wide in a view 300 wide gives 500. A child narrower than the view gives 0,
		// so it cannot scroll.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int maxY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxX())), Math.max(0, Math.min(y, maxY())));
	}

	public boolean onTouchEvent(MotionEvent e) {
		if (tracker == null)
			tracker = VelocityTracker.obtain();
		tracker.addMovement(e);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling, so the drag starts from where the content
			// currently is.
			scroller.forceFinished(true);
			lastX = e.getX();
			lastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole pixels are used up, so slow drags still add up.
			int dx = (int) (lastX - e.getX()), dy = (int) (lastY - e.getY());
			scrollBy(dx, dy);
			lastX -= dx;
			lastY -= dy;
			break;
		case MotionEvent.ACTION_UP:
			tracker.computeCurrentVelocity(1000);
			// The velocities are negated because the content moves opposite to the finger. The
			// bounds keep the fling inside the child.
			scroller.fling(getScrollX(), getScrollY(), -(int) tracker.getXVelocity(), -(int) tracker.getYVelocity(), 0, maxX(), 0, maxY());
			postInvalidate();
		// UP falls through to here, so the tracker is recycled after either ending, and a fresh
		// one is obtained on the next touch.
		case MotionEvent.ACTION_CANCEL:
			tracker.recycle();
			tracker = null;
		}
		return true;
	}

	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
