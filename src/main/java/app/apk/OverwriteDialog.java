/*
 * Shows the message with four choice buttons and a cancel button. Every tap dismisses the dialog
 * first, then passes the button's position to onChoice or calls onCancel.
 */
package app.apk;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.yuewen.mt.R;

/**
 * The prompt for a file that already exists: overwrite, overwrite all, skip, skip all or cancel.
 */
public final class OverwriteDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
	private static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
	private LayoutDialog dialog;
	private ChoiceListener listener;

	public void show(String msg, ChoiceListener listener) {
		this.listener = listener;
		dialog = new LayoutDialog(R.layout.dg_exist);
		((TextView) dialog.findViewById(R.id.msg)).setText(msg);
		for (int id : BUTTONS)
			dialog.findViewById(id).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		// Cancelling with back or an outside touch also reaches onCancel.
		dialog.setOnCancelListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The position follows BUTTONS: button1 gives 0 and button4 gives 3; any other id, such as
		// cancel, reports onCancel.
		for (int i = 0; i < BUTTONS.length; i++)
			if (v.getId() == BUTTONS[i]) {
				listener.onChoice(i);
				return;
			}
		listener.onCancel();
	}

	@Override
	public void onCancel(DialogInterface d) {
		listener.onCancel();
	}
}
