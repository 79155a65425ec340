/*
 * Wraps one confirmation dialog that can be shown again with a new title, message and Task; the
 * task given to the latest show call answers the buttons. The no-argument constructor builds the
 * dialog on Main.instance.
 */
package app.apk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * A question with a title: button 1 runs task.isDone() and closes when it returns true, button 2
 * runs task.run() and closes, cancel only closes.
 */
public final class ConfirmDialog implements View.OnClickListener {
	public Dialog dialog;
	private Task task;

	public ConfirmDialog() {
		this(Main.instance);
	}

	public ConfirmDialog(Activity activity) {
		dialog = new LayoutDialog(activity, R.layout.dg_confirm);
		dialog.findViewById(R.id.button1).setOnClickListener(this);
		dialog.findViewById(R.id.button2).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void show(String title, String msg, Task task) {
		this.task = task;
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		((TextView) dialog.findViewById(R.id.msg)).setText(msg);
		dialog.show();
	}

	public void show(String title, String msg, int button1, int button2, Task task) {
		((Button) dialog.findViewById(R.id.button1)).setText(button1);
		Button b = (Button) dialog.findViewById(R.id.button2);
		b.setText(button2);
		// Only this overload makes button 2 visible; the three-argument show leaves its visibility
		// as the layout or an earlier call set it.
		b.setVisibility(View.VISIBLE);
		show(title, msg, task);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			if (task.isDone())
				dialog.dismiss();
			// Returning here keeps the dialog open when isDone answers false.
			return;
		}
		if (v.getId() == R.id.button2)
			task.run();
		dialog.dismiss();
	}
}
