/*
 * Ends an UncompressDialog's extraction on the UI thread. Codes 0, 1 and 2 reload the task's
 * settings and report success, errorMessage or cancellation. Code 3 comes from UncompressThread
 * when the archive cannot be opened and only shows a toast. The progress dialog is dismissed for
 * any code.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class UncompressResultHandler extends Handler {
   final UncompressDialog task;

   UncompressResultHandler(UncompressDialog task) {
      this.task = task;
   }

   public final void handleMessage(Message msg) {
      switch (msg.what) {
         case 0:
            this.task.settings.reload();
            Main.toastShort(R.string.un_s);
            break;
         case 1:
            this.task.settings.reload();
            Main.showMessage(R.string.error, this.task.errorMessage);
            break;
         case 2:
            this.task.settings.reload();
            Main.toastShort(R.string.cancelOperation);
            break;
         case 3:
            Main.toastShort(R.string.openfile_f);
      }

      this.task.progressDialog.dismiss();
      // Detaches the worker so later progress callbacks no longer reach this finished task. With
      // code 3 there is none.
      if (this.task.archive != null)
         this.task.archive.setProgressListener(null);
      super.handleMessage(msg);
   }
}
