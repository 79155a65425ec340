/*
 * Shows a titled list built from either string resource ids or plain strings, and reports the
 * tapped row to an ItemMenuCallback. With resource ids the callback gets the tapped row's position
 * and its resource id; with plain strings it gets the position twice.
 */
package app.apk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

/**
 * A titled list of choices; a tap closes it and hands the choice to the callback.
 */
public final class ChoiceDialog implements AdapterView.OnItemClickListener {
	private final LayoutDialog dialog;
	private ItemMenuCallback callback;
	/**
	 * Row position to resource id, or null when the items were given as plain strings.
	 */
	private int[] ids;

	public ChoiceDialog(Activity activity) {
		this(activity, R.style.dialog);
	}

	public ChoiceDialog(Context context, int style) {
		dialog = new LayoutDialog(context, style, R.layout.dg_choice);
		((ListView) dialog.findViewById(R.id.list)).setOnItemClickListener(this);
	}

	public void setTitle(int title) {
		((TextView) dialog.findViewById(R.id.title)).setText(title);
	}

	public void setItems(int[] ids) {
		String[] items = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			items[i] = dialog.getContext().getString(ids[i]);
		setItems(items);
		// Stored after the call to setItems(String[]), which clears ids, so the ids survive.
		this.ids = ids;
	}

	public void setItems(String[] items) {
		ids = null;
		((ListView) dialog.findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_list_item_1, items));
	}

	public void setCallback(ItemMenuCallback callback) {
		this.callback = callback;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		// The callback must be set before a tap or this throws a NullPointerException; for
		// example, with ids {a, b}, a tap on row 1 hands over 1 and b.
		callback.onItemClick(position, ids == null ? position : ids[position]);
	}
}
