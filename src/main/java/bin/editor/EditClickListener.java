/*
 * Handles both buttons of the line edit dialog in Trans. Only a click on the OK view writes the
 * text into both translation arrays at the unfiltered index, refreshes the list and marks unsaved
 * changes. Either button closes the dialog.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;

import app.apk.LayoutDialog;

final class EditClickListener implements View.OnClickListener {

	final Trans owner;
	private final View view;
	private final EditText text;
	private final LayoutDialog dialog;
	private final int index;

	EditClickListener(Trans trans, View view, int index, EditText text,
			LayoutDialog dialog) {
		owner = trans;
		this.view = view;
		this.index = index;
		this.text = text;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (v == view) {
			owner.resultLines[index] = owner.workingLines[index] = text
					.getText().toString();
			owner.adapter.notifyDataSetChanged();
			owner.modified = true;
		}
		dialog.dismiss();
	}
}
