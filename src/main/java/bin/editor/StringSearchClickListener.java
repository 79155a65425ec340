package bin.editor;

import android.view.View;
import android.widget.EditText;

import app.apk.LayoutDialog;

/**
 * Lists the pool strings that contain the text, ignoring case. Both buttons close the dialog.
 */
final class StringSearchClickListener implements View.OnClickListener {

	private final ArscList list;
	private final View ok;
	private final EditText editText;
	private final LayoutDialog dialog;

	StringSearchClickListener(ArscList list, View ok, EditText editText, LayoutDialog dialog) {
		this.list = list;
		this.ok = ok;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (v == ok) {
			list.searchText = editText.getText().toString();
			// Cleared first so no earlier hits remain. An empty query is not treated specially,
			// and since indexOf("") is 0 for every string, it lists the whole pool.
			list.indices.clear();
			String query = list.searchText.toLowerCase();
			// Collects string-table indices in table order, and lowercases both sides so "Hello"
			// matches the query "LL".
			for (int i = 0, n = ArscList.resourceTable.getStringCount(); i < n; i++)
				if (ArscList.resourceTable.getString(i).toLowerCase().indexOf(query) != -1)
					list.indices.add(i);
			// The list switches to search mode only after indices is complete, and is then
			// retitled and redrawn.
			ArscList.setSearching(list);
			list.titleView.setText(list.searchStringLabel);
			list.adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
