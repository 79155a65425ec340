/*
 * Shows an entry's integer in an edit box titled with its spec name. OK parses the text, writes it
 * into the entry through the resource table, marks the list modified and refreshes it. Cancel only
 * closes the dialog.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yuewen.mt.R;

import app.apk.ArscEntry;
import app.apk.LayoutDialog;

/**
 * Edits a value as a number, decimal or hex with 0x; text that is no 32-bit number is refused.
 */
final class IntEditorDialog extends LayoutDialog implements View.OnClickListener {

	private final ArscList list;
	private final ArscEntry entry;
	private final EditText editText;

	IntEditorDialog(ArscList list, ArscEntry entry) {
		super(list, R.layout.list_string_editor, true);
		this.list = list;
		this.entry = entry;
		((TextView) findViewById(R.id.title)).setText(entry.getParent().getSpecName());
		editText = (EditText) findViewById(R.id.editText1);
		editText.setText(String.valueOf(entry.getData()));
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			long value;
			try {
				// Long.decode accepts decimal, hex with 0x or #, and a leading 0 as octal; a sign
				// is allowed in front of each.
				value = Long.decode(editText.getText().toString().trim());
				// Both signed and unsigned spellings pass this range check. 0xFFFFFFFF and -1 both
				// store the same bits after the int cast below.
				if (value < Integer.MIN_VALUE || value > 0xFFFFFFFFL)
					throw new NumberFormatException();
			} catch (NumberFormatException e) {
				Main.toastShort(R.string.please_check_input);
				return;
			}
			entry.setData(ArscList.resourceTable, (int) value);
			list.modified = true;
			list.refreshList();
		}
		dismiss();
	}
}
