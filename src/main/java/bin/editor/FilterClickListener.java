/*
 * Applies the filter dialog to Trans. OK records the text and mode, rebuilds positionMap as the
 * indices of the lines to show, and redraws the adapter. Any button closes the dialog.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.apk.LayoutDialog;

/** OK keeps the lines whose source or translation contains the text (or, inverted, does not). */
final class FilterClickListener implements View.OnClickListener {
	final Trans trans;
	private final View ok;
	private final EditText text;
	private final RadioButton inverted;
	private final LayoutDialog dialog;

	FilterClickListener(Trans trans, View ok, EditText text, RadioButton inverted, LayoutDialog dialog) {
		this.trans = trans;
		this.ok = ok;
		this.text = text;
		this.inverted = inverted;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		if (v == ok) {
			String s = text.getText().toString();
			trans.filterText = s;
			trans.filterInverted = inverted.isChecked();
			trans.positionMap.clear();
			// The match is compared with the inverted flag through !=. With text "ab" and lines
			// "abc" and "xyz", the map becomes [0], or [1] when inverted.
			for (int i = 0; i < trans.sourceLines.length; i++)
				if ((trans.sourceLines[i].contains(s) || trans.workingLines[i].contains(s)) != trans.filterInverted)
					trans.positionMap.add(i);
			// An empty text matches every line, so the map holds all indices (none when inverted),
			// yet filterActive stays false.
			trans.filterActive = s.length() != 0;
			trans.adapter.notifyDataSetChanged();
		}
		dialog.dismiss();
	}
}
