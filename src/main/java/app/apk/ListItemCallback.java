package app.apk;

import android.view.View;

/**
 * Row actions of the swipe gesture of ListTouchListener.
 */
interface ListItemCallback
{
	/** pressed: toggle the row; otherwise one end of a range. */
	void onItemAction(View view, int index, boolean pressed);

	boolean canSelect(int index);
}
