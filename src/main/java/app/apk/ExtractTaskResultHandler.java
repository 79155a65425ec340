/*
 * Finishes an ExtractTask on the UI thread by result code: 0 is success and clears any selection
 * in the source panel, 1 shows errorMessage, and 2 reports cancellation. The other panel reloads
 * for all three codes.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ExtractTaskResultHandler extends Handler {
   final ExtractTask task;

   ExtractTaskResultHandler(ExtractTask task) {
      this.task = task;
   }

   public final void handleMessage(Message msg) {
      switch (msg.what) {
         case 0:
            if (this.task.state.adapter.selectMode) {
               this.task.state.clearSelection();
            }

            Main.inactivePanel().reload();
            Main.toastShort(R.string.un_s);
            break;
         case 1:
            Main.inactivePanel().reload();
            Main.showMessage(R.string.error, this.task.errorMessage);
            break;
         case 2:
            Main.inactivePanel().reload();
            Main.toastShort(R.string.cancelOperation);
      }

      // Runs for every code, including unknown ones, so the dialog never outlives the task.
      this.task.progressDialog.dismiss();
      super.handleMessage(msg);
   }
}
