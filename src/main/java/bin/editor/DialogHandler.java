/*
 * Turns save-progress messages into dialog and toast changes on the thread this handler belongs
 * to. Every code except 1 first closes dialog 1, and every code other than 2 reports failure, not
 * only 3.
 */
package bin.editor;

import android.os.Handler;
import android.os.Message;

import com.yuewen.mt.R;

/**
 * Save progress of ClassList: 1 shows the saving dialog, 2 success, 3 failure.
 */
final class DialogHandler extends Handler {
  final ClassList list;

  DialogHandler(ClassList list) {
    this.list = list;
  }

  @Override
  public final void handleMessage(Message msg) {
    if (msg.what == 1) {
      list.showDialog(1);
      return;
    }
    list.dismissDialog(1);
    list.showToast(list.getString(msg.what == 2 ? R.string.save_s : R.string.save_f));
  }
}
