/*
 * Shows a dialog filled with the given class, method and field names as soon as it is built. The
 * getters read whatever the fields hold at the time of the call. The callback passed to
 * setCallback decides, when OK is pressed, whether the dialog closes.
 */
package app.apk;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.yuewen.mt.R;

/**
 * The advanced search dialog: class, name and type of the member looked for, and the kind of search
 * (0 method references, 1 field references). OK runs the callback's isDone().
 */
public final class AdvancedSearchDialog implements View.OnClickListener {
	private final LayoutDialog dialog;
	private Task callback;

	public AdvancedSearchDialog(Activity activity, String cls, String method, String field) {
		dialog = new LayoutDialog(activity, R.layout.dex_search_advanced);
		((EditText) dialog.findViewById(R.id.editText1)).setText(cls);
		((EditText) dialog.findViewById(R.id.editText2)).setText(method);
		((EditText) dialog.findViewById(R.id.editText3)).setText(field);
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.show();
	}

	public void setCallback(Task callback) {
		this.callback = callback;
	}

	public String getClassName() {
		return ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
	}

	public String getMethodName() {
		return ((EditText) dialog.findViewById(R.id.editText2)).getText().toString();
	}

	public String getFieldName() {
		return ((EditText) dialog.findViewById(R.id.editText3)).getText().toString();
	}

	public int getSearchType() {
		RadioGroup group = (RadioGroup) dialog.findViewById(R.id.search_type);
		// The position of the checked button among the group's children, so the layout order sets
		// the numbers; -1 when nothing is checked.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}

	@Override
	public void onClick(View v) {
		// Cancel always dismisses. OK dismisses only when isDone returns true, and setCallback
		// must have been called before OK is pressed.
		if (v.getId() != R.id.ok || callback.isDone())
			dialog.dismiss();
	}
}
