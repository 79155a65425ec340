/*
 * Feeds the Trans list from its state. While viewOnly, getCount and getView give one row per
 * shared section. Otherwise they give line rows, and mapPosition turns each row position into a
 * line index. Rows whose translation is visible and selected are tinted in select mode.
 */
package bin.editor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yuewen.mt.R;

/**
 * The rows of Trans: the sections (resource folders) while viewOnly, else one row per line, the
 * source above its translation. Read-only lines show their text alone.
 */
final class TransAdapter extends BaseAdapter {
	final Trans trans;

	TransAdapter(Trans trans) {
		this.trans = trans;
	}

	public int getCount() {
		if (trans.viewOnly)
			return Trans.sharedState.getSectionCount();
		// When a filter is active the count is the size of positionMap. Otherwise every source
		// line has a row.
		return trans.filterActive ? trans.positionMap.size() : trans.sourceLines.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = trans.getLayoutInflater().inflate(R.layout.trans_item, parent, false);
		TextView source = (TextView) view.findViewById(R.id.textView2), text = (TextView) view.findViewById(R.id.textView3);
		// Colour 0 is transparent. Setting it on every call stops a recycled view from keeping an
		// earlier row's mark.
		int color = 0;
		if (trans.viewOnly) {
			String section = Trans.sharedState.getSection(position);
			// An empty section name is the base folder: "" shows "values", and "fr" shows
			// "values-fr".
			source.setText(section.length() == 0 ? "values" : "values-" + section);
			text.setVisibility(View.GONE);
		} else {
			int i = trans.mapPosition(position);
			source.setText(trans.sourceLines[i]);
			text.setText(trans.workingLines[i]);
			// With filterEnabled, a source line found in the shared ignored collection hides its
			// translation. Such a row is never marked, because the mark needs the text to be
			// visible.
			text.setVisibility(Trans.filterEnabled && Trans.sharedState.ignored.indexOf(trans.sourceLines[i]) != -1 ? View.GONE : View.VISIBLE);
			if (trans.selectMode && trans.selected[i] && text.getVisibility() == View.VISIBLE)
				color = trans.getResources().getColor(R.color.trans_mark);
		}
		source.setBackgroundColor(color);
		text.setBackgroundColor(color);
		return view;
	}
}
