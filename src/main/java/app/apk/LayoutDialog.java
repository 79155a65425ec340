package app.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * A dialog showing one layout, set in the constructor so its views can be found before show().
 */
public class LayoutDialog extends Dialog {

	public LayoutDialog(int layout) {
		this(Main.instance, layout, true);
	}

	public LayoutDialog(int layout, boolean cancelable) {
		this(Main.instance, layout, cancelable);
	}

	public LayoutDialog(Activity activity, int layout) {
		this(activity, layout, true);
	}

	public LayoutDialog(Activity activity, int layout, boolean cancelable) {
		this(activity, R.style.dialog, layout);
		setCancelable(cancelable);
	}

	public LayoutDialog(Context context, int style, int layout) {
		super(context, style);
		setContentView(layout);
	}

	// Lays the content out again after its texts changed; a progress dialog turned into a message can then be closed.
	public void refresh() {
		setCancelable(true);
		getWindow().getDecorView().requestLayout();
	}
}
