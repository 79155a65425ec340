/*
 * Starts an extraction of the given names into dir: the constructor shows a progress dialog and
 * starts a FilteredExtractThread, which reports the result through resultHandler. When the worker
 * must ask about an existing file it calls waitUntilDone, which posts to promptHandler and polls
 * the volatile waiting flag until resume clears it. reportNames and skipExisting keep the answer
 * for later files.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.util.List;

public final class ExtractTask {
   String targetPath;
   String errorMessage;
   FileBrowser state;
   boolean reportNames;
   boolean skipExisting;
   volatile boolean waiting;
   ZipProgressDialog progressDialog;
   Handler resultHandler;
   Handler promptHandler;

   public ExtractTask(List ranks, String dir) {
      this.state = Main.currentPanel();
      this.reportNames = true;
      this.skipExisting = false;
      this.waiting = false;
      this.resultHandler = new ExtractTaskResultHandler(this);
      this.promptHandler = new ExtractOverwritePromptHandler(this);
      this.progressDialog = new ZipProgressDialog(R.string.uncompressing);
      this.progressDialog.show();
      new FilteredExtractThread(this, ranks, dir).start();
   }

   /**
    * Clearing waiting is what ends the loop in waitUntilDone.
    */
   static void resume(ExtractTask task) {
      task.waiting = false;
   }

   static void stopAsking(ExtractTask task) {
      task.reportNames = false;
   }

   // Shows the overwrite prompt on the UI thread and blocks until it is answered.
   public final void waitUntilDone() {
      this.waiting = true;
      this.promptHandler.sendEmptyMessage(0);

      // Polls every 100 ms and ignores interrupts, so only a cleared flag ends the wait; calling
      // this on the handler's own thread would keep the prompt from ever being shown.
      while(this.waiting) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }
   }
}
