/*
 * Turns a tap on a size row into a pick. The unlimited label maps to -1, and any other label is
 * parsed by FileSearchDialog.parseSize. The label is passed along, then the picker closes.
 */
package app.apk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ValueClickListener implements android.view.View.OnClickListener {
	final SizePickerDialog owner;

	ValueClickListener(SizePickerDialog sizepickerdialog) {
		super();
		owner = sizepickerdialog;
	}

	public final void onClick(View view) {
		// Each row must be a LinearLayout whose first child is a TextView, or these casts throw.
		LinearLayout linearlayout = (LinearLayout) view;
		String s = ((TextView) linearlayout.getChildAt(0)).getText()
				.toString();
		if ((s).equals(Main.getResString(R.string.unlimited))) {
			owner.onSizePicked(-1L, s);
		} else {
			owner.onSizePicked(
					FileSearchDialog.parseSize(s), s);
		}
		owner.dialog.dismiss();
	}
}
