/*
 * Saves the three spinner positions, builds the list of line indices to translate, closes the
 * dialog, and passes the list with the chosen languages and provider to Trans.translateOnline.
 */
package bin.editor;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.apk.LayoutDialog;

/**
 * OK of the online dialog: remembers the choices and translates every line that is not read-only,
 * or only the selected ones (checkBox2), skipping lines already translated (checkBox1).
 */
final class OnlineClickListener implements View.OnClickListener {
	final Trans trans;
	private final Spinner source, target, provider;
	private final LayoutDialog dialog;
	private final CheckBox skipDone, selectedOnly;

	OnlineClickListener(Trans trans, Spinner source, Spinner target, Spinner provider, LayoutDialog dialog,
			CheckBox skipDone, CheckBox selectedOnly) {
		this.trans = trans;
		this.source = source;
		this.target = target;
		this.provider = provider;
		this.dialog = dialog;
		this.skipDone = skipDone;
		this.selectedOnly = selectedOnly;
	}

	public void onClick(View v) {
		int s = source.getSelectedItemPosition(), t = target.getSelectedItemPosition(),
				p = provider.getSelectedItemPosition();
		// commit writes the three positions at once, under trans_s, trans_t and trans_p.
		Main.prefs.edit().putInt("trans_s", s).putInt("trans_t", t).putInt("trans_p", p).commit();
		Trans.checkedByDefault = skipDone.isChecked();
		List list = new ArrayList();
		// A line is skipped in three cases: the filter is on and its source is in the shared
		// read-only list; selection mode with selected-only is on and the line is not selected; or
		// skip-done is checked and the line already has a result.
		for (int i = 0; i < trans.sourceLines.length; i++)
			if (!(Trans.filterEnabled && Trans.sharedState.ignored.indexOf(trans.sourceLines[i]) != -1)
					&& !(trans.selectMode && selectedOnly.isChecked() && !trans.selected[i])
					&& !(skipDone.isChecked() && trans.resultLines[i] != null))
				list.add(i);
		dialog.dismiss();
		trans.translateOnline(list, s, t, p);
	}
}
