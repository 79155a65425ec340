/*
 * Handles both buttons of a dialog that edits one string-pool entry by index; the ok view is
 * compared by identity to tell the buttons apart.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;

import app.apk.LayoutDialog;

/**
 * OK stores the text in the pool string at index; both buttons close the dialog.
 */
final class ArscIntClickListener implements View.OnClickListener {

	private final ArscList list;
	private final View ok;
	private final int index;
	private final EditText editText;
	private final LayoutDialog dialog;

	ArscIntClickListener(ArscList list, View ok, int index, EditText editText, LayoutDialog dialog) {
		this.list = list;
		this.ok = ok;
		this.index = index;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (v == ok) {
			ArscList.resourceTable.setString(index, editText.getText().toString());
			// Marks the table as changed for saving, then redraws the rows, since the string under
			// that pool index changed in place.
			list.modified = true;
			list.adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
