package app.apk;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import bin.editor.Main;

/**
 * Swipe selection: a sideways drag that ends on the row it began on toggles that row; one that
 * ends on another row selects the range between them.
 */
class ListTouchListener implements View.OnTouchListener
{
	private final FileBrowser list;
	private final ListItemCallback callback;
	private float downX;
	private int downRow = -1;
	private boolean swiping = false;

	ListTouchListener(FileBrowser fileBrowser, ListItemCallback callback)
	{
		this.list = fileBrowser;
		this.callback = callback;
	}

	public AbsListView.OnScrollListener getScrollListener()
	{
		return list;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		ListView lv = (ListView) view;
		int row = lv.pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downRow = row;
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!swiping && downRow != -1 && Math.abs(event.getX() - downX) > Main.dpSize && callback.canSelect(downRow))
				{
					swiping = true;
					// The list drops its pending click and long press.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					lv.onTouchEvent(cancel);
					cancel.recycle();
				}
				return swiping;
			case MotionEvent.ACTION_UP:
				if (!swiping)
					break;
				swiping = false;
				int first = lv.getFirstVisiblePosition();
				if (row == downRow)
				{
					callback.onItemAction(lv.getChildAt(row - first), row, true);
				}
				else if (row != -1 && callback.canSelect(row))
				{
					callback.onItemAction(lv.getChildAt(downRow - first), downRow, false);
					callback.onItemAction(lv.getChildAt(row - first), row, false);
				}
				return true;
		}
		return false;
	}
}
