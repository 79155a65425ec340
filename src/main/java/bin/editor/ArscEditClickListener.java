package bin.editor;

import android.view.View;
import android.widget.EditText;

import app.apk.ArscEntry;
import app.apk.LayoutDialog;

/**
 * OK stores the text in the pool string the value points to; both buttons close the dialog.
 */
final class ArscEditClickListener implements View.OnClickListener {

	private final ArscList list;
	private final View ok;
	private final ArscEntry entry;
	private final EditText editText;
	private final LayoutDialog dialog;

	ArscEditClickListener(ArscList list, View ok, ArscEntry entry, EditText editText, LayoutDialog dialog) {
		this.list = list;
		this.ok = ok;
		this.entry = entry;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (v == ok) {
			ArscList.resourceTable.setString(entry.getData(), editText.getText().toString());
			list.modified = true;
			list.refreshList();
		}
		dialog.dismiss();
	}
}
