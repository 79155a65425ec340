/*
 * Turns messages posted from other threads into UI actions on the ArscList screen: 1 and 2 show
 * and dismiss its dialog 1, 12 closes the screen and reports success, 13 reports failure, and 14
 * reports success without closing.
 */
package bin.editor;

import android.os.Handler;
import android.os.Message;

import com.yuewen.mt.R;

import android.widget.Toast;

final class ArscHandler extends Handler {

	final ArscList owner;

	ArscHandler(ArscList list) {
		owner = list;
	}

	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
			case 1:
				owner.showDialog(1);
				return;
			case 2:
				owner.dismissDialog(1);
				break;
			case 12:
				owner.finish();
				Toast.makeText(Main.instance, R.string.save_s, Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(owner, R.string.save_f, Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Toast.makeText(owner, R.string.save_s, Toast.LENGTH_SHORT).show();
		}
	}
}
