/*
 * Wires five bar buttons to Trans actions and lets Trans show or hide the whole bar, the select
 * button and the range button. The constructor looks the views up by id in Trans, so the layout
 * holding them must already be set on it.
 */
package app.apk;

import android.view.View;

import com.yuewen.mt.R;

import bin.editor.Trans;

/**
 * The button bar of Trans (layout trans_bottom_bar, included in act_trans).
 */
public final class BottomBar implements View.OnClickListener {

	private final Trans trans;
	private final View bar, select, range;

	public BottomBar(Trans trans) {
		this.trans = trans;
		bar = trans.findViewById(R.id.bottom_bar);
		select = trans.findViewById(R.id.bar_select);
		range = trans.findViewById(R.id.bar_range);
		// Each id in this list gets this listener; in onClick the final else handles any id other
		// than the first four, which here is bar_online.
		for (int id : new int[]{R.id.bar_select, R.id.bar_range, R.id.bar_all, R.id.bar_invert, R.id.bar_online})
			trans.findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bar_select)
			trans.toggleSelectMode();
		else if (id == R.id.bar_range)
			trans.toggleRangeMode();
		else if (id == R.id.bar_all)
			trans.selectAll();
		else if (id == R.id.bar_invert)
			trans.invertSelection();
		else
			trans.showOnlineDialog();
	}

	public void setBarVisibility(int visibility) {
		bar.setVisibility(visibility);
	}

	public void setSelectButtonsVisibility(int visibility) {
		select.setVisibility(visibility);
	}

	public void setRangeButtonVisibility(int visibility) {
		range.setVisibility(visibility);
	}
}
