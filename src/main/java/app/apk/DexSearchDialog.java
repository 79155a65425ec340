/*
 * Shows a search form filled in with searchName and reads its fields only when asked; the callback
 * decides on OK whether the form closes.
 */
package app.apk;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.yuewen.mt.R;

/**
 * The search dialog: text, ignore case and the kind of search (0 strings, 1 method names, 2 code).
 * OK runs the callback's isDone().
 */
public final class DexSearchDialog implements View.OnClickListener {
	private final LayoutDialog dialog;
	private Task callback;

	public DexSearchDialog(Activity activity, String searchName) {
		dialog = new LayoutDialog(activity, R.layout.dex_search_settings);
		((EditText) dialog.findViewById(R.id.editText1)).setText(searchName);
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.show();
	}

	public void setCallback(Task callback) {
		this.callback = callback;
	}

	public String getSearchName() {
		return ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
	}

	public boolean isIgnoreCase() {
		return ((CheckBox) dialog.findViewById(R.id.ignore_case)).isChecked();
	}

	public int getSearchType() {
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.search_type);
		// The kind is the checked button's position among the group's children, so with strings,
		// method names and code in that order, checking code gives 2.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	@Override
	public void onClick(View v) {
		// Cancel always closes the form; OK closes it only when isDone returns true, so a callback
		// can keep it open. setCallback must come before OK is tapped.
		if (v.getId() != R.id.ok || callback.isDone())
			dialog.dismiss();
	}
}
