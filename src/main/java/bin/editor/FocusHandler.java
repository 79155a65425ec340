/*
 * Trans passes this handler to a WaitForShowThread together with the edit dialog. Any message it
 * receives focuses the dialog's text field and toggles the soft keyboard through the application's
 * input method service.
 */
package bin.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class FocusHandler extends Handler {

	final Trans owner;
	private final EditText input;

	FocusHandler(Trans trans, EditText text) {
		owner = trans;
		input = text;
	}

	@Override
	public final void handleMessage(Message m) {
		input.requestFocus();
		((InputMethodManager) Main.instance.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
