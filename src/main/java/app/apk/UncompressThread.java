/*
 * Worker that extracts every entry of the RAR file sourceFile into destDir for an
 * UncompressDialog. It opens the archive, registers the dialog as progress listener and walks the
 * headers in order, calling runAndWait when a file already exists. It reports the end through
 * errorHandler: 0 for success, 2 for cancel and 3 when the archive cannot be opened. Other
 * failures go to handleError.
 */
package app.apk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class UncompressThread extends Thread {
   private final String destDir;
   final UncompressDialog task;

   UncompressThread(UncompressDialog task, String destDir) {
      this.task = task;
      this.destDir = destDir;
   }

   /**
    * Canonical paths resolve ".." and links: with base /out, the path /out/../etc/x resolves
    * outside and is rejected.
    */
   private static boolean isInside(File base, File f) {
      try {
         String basePath = base.getCanonicalPath();
         String path = f.getCanonicalPath();
         String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
         return path.equals(basePath) || path.startsWith(prefix);
      } catch (IOException e) {
         return false;
      }
   }

   public final void run() {
      // Ensures a trailing slash so entry names are appended as children: "/sdcard/out" plus
      // "a.txt" gives "/sdcard/out/a.txt".
      String s = this.destDir.endsWith("/") ? this.destDir : this.destDir + "/";

      try {
         // Any failure to open the archive ends the thread with code 3 before progress is set up.
         this.task.archive = new RarArchive(this.task.sourceFile);
      } catch (Exception e) {
         this.task.errorHandler.sendEmptyMessage(3);
         return;
      }

      this.task.archive.setProgressListener(this.task);
      this.task.archive.resetProgress();

      for (Object header : this.task.archive.getFileHeaders()) {
         RarEntry entry = (RarEntry)header;
         this.task.progressDialog.setFileName(entry.getName());
         if (entry.isDirectory()) {
            File dir = new File(s + entry.getName());
            if (isInside(new File(s), dir)) {
               dir.mkdirs();
            }
         } else {
            try {
               String entryName = entry.getName();
               File f = new File(s + entryName);
               // Files resolving outside the destination are not written, but their size still
               // counts toward progress.
               if (!isInside(new File(s), f)) {
                  this.task.bytesDone = this.task.bytesDone + entry.getDataSize();
                  continue;
               }

               if (f.exists()) {
                  // Prompts only while reportNames is set; otherwise the stored skipExisting
                  // decides.
                  if (this.task.reportNames) {
                     this.task.currentName = f.getName();
                     this.task.runAndWait();
                  }

                  if (this.task.progressDialog.canceled) {
                     this.task.errorHandler.sendEmptyMessage(2);
                     return;
                  }

                  if (this.task.skipExisting) {
                     this.task.bytesDone = this.task.bytesDone + entry.getDataSize();
                     continue;
                  }
               }

               // Files that did not exist reach their cancel check here.
               if (this.task.progressDialog.canceled) {
                  this.task.errorHandler.sendEmptyMessage(2);
                  return;
               }

               File parent = f.getParentFile();
               if (!parent.exists()) {
                  parent.mkdirs();
               }

               // Extract into a temporary file first, then replace the target.
               this.task.tempFile = new File(f.getParentFile(), f.getName() + System.currentTimeMillis());
               this.task.tempStream = new FileOutputStream(this.task.tempFile);
               this.task.archive.extract(entry, this.task.tempStream);
               this.task.tempStream.flush();
               this.task.tempStream.close();
               // Deleted first because File.renameTo may not replace an existing file.
               f.delete();
               this.task.tempFile.renameTo(f);
            } catch (Throwable e) {
               // Any failure, including ones from the streams, goes to handleError and stops the
               // thread.
               UncompressDialog.handleError(this.task, e);
               return;
            }
         }

         // Checked after each entry, so a cancel takes effect between files.
         if (this.task.progressDialog.canceled) {
            this.task.errorHandler.sendEmptyMessage(2);
            return;
         }
      }

      // Reached only after every header was processed without cancel or error.
      this.task.errorHandler.sendEmptyMessage(0);
   }
}
