/*
 * Holds the shared state of one filtered RAR extraction. The constructor shows the progress dialog
 * and starts a FilteredRarExtractThread, which reads and writes these fields while the UI-thread
 * handlers show prompts and results. run is the cancel path: it clears active so the worker's
 * error branches stay silent, closes the stream and deletes any partial temp file, reloads the
 * other panel and dismisses the dialog.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public final class FilteredUncompressTask extends Task implements ProgressListener {
   String currentName;
   String errorMessage;
   FileBrowser state;
   FileOutputStream outputStream;
   File tempFile;
   boolean reportNames;
   boolean skipExisting;
   volatile boolean waiting;
   /**
    * While false, the worker's error branches skip reporting and cleanup, because run has already
    * done both.
    */
   boolean active;
   ExtractProgressDialog progressDialog;
   RarArchive archive;
   /**
    * Sizes of entries already written, skipped or outside the selection, used as the base of each
    * percentage.
    */
   long completedBytes;
   Handler resultHandler;
   Handler promptHandler;

   public FilteredUncompressTask(List ranks, String dir) {
      this.state = Main.currentPanel();
      this.reportNames = true;
      this.skipExisting = false;
      this.waiting = false;
      this.active = true;
      this.archive = null;
      this.completedBytes = 0L;
      this.resultHandler = new FilteredExtractResultHandler(this);
      this.promptHandler = new ZipOverwritePromptHandler(this);
      this.progressDialog = new ExtractProgressDialog(this);
      this.progressDialog.show();
      new FilteredRarExtractThread(this, ranks, dir).start();
   }

   public final void onProgress(long current, long total) {
      // Multiplies before dividing in long arithmetic: completedBytes 3000, current 1000 and total
      // 8000 give 4000 * 100 / 8000 = 50.
      this.progressDialog.setProgress((int) ((this.completedBytes + current) * 100L / total));
   }

   public final boolean isDone() {
      return true;
   }

   public final void run() {
      this.active = false;

      try {
         this.outputStream.close();
      } catch (Exception e) {
      }

      if (this.tempFile != null)
         this.tempFile.delete();
      Main.inactivePanel().reload();
      Main.toastShort(R.string.cancelOperation);
      this.progressDialog.dismiss();
   }

   // Shows the overwrite prompt on the UI thread and blocks until it is answered.
   public final void waitUntilDone() {
      this.waiting = true;
      this.promptHandler.sendEmptyMessage(0);

      // Polls every 100 ms and ignores interrupts; the volatile flag makes the callback's clear
      // visible to this thread.
      while(this.waiting) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }
      }
   }
}
