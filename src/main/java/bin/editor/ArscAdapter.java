/*
 * Feeds ArscList's ListView from state it shares with that activity: the filtering, useIndices and
 * searching flags pick the source. getCount and getItem must pick the same source so that each
 * position maps to the right row.
 */
package bin.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of ArscList: the whole string pool while filtering without indices, the strings at indices
 * while filtering or searching, else items.
 */
final class ArscAdapter extends BaseAdapter {

	private final ArscList list;

	ArscAdapter(ArscList list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list.filtering && !list.useIndices)
			return ArscList.resourceTable.getStringCount();
		return list.filtering || list.searching ? list.indices.size() : list.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (list.filtering && !list.useIndices)
			return ArscList.resourceTable.getString(position);
		// Here indices holds string-pool indices as Integers, so position 2 with indices [7, 9,
		// 40] shows pool string 40.
		if (list.filtering || list.searching)
			return ArscList.resourceTable.getString((Integer) list.indices.get(position));
		return list.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled rows are reused; a new row comes from the platform's single-TextView layout,
		// which the cast below relies on.
		if (view == null)
			view = LayoutInflater.from(list).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view).setText(String.valueOf(getItem(position)));
		return view;
	}
}
