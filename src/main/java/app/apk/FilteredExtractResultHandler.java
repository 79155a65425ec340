/*
 * Finishes a FilteredUncompressTask on the UI thread: code 0 clears any selection in the source
 * panel and reports success, 1 shows errorMessage, 2 reports cancellation, and the other panel
 * reloads for each. The progress dialog is then dismissed for any code.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class FilteredExtractResultHandler extends Handler {
   final FilteredUncompressTask task;

   FilteredExtractResultHandler(FilteredUncompressTask task) {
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

      this.task.progressDialog.dismiss();
      // Detaches the task from the archive so later progress callbacks no longer reach this
      // finished task.
      this.task.archive.setProgressListener(null);
      super.handleMessage(msg);
   }
}
