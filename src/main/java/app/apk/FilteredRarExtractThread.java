/*
 * Worker thread that extracts the chosen entries of the RAR archive open in the source panel into
 * destDir. It first adds each chosen name, without a trailing slash, to the other panel's
 * selectedNames, then walks every header, writing selected entries and adding the sizes of the
 * rest to completedBytes for progress. Overwrite questions go through task.waitUntilDone, and the
 * thread ends by posting 0, 1 or 2 to resultHandler for success, error or cancel.
 */
package app.apk;

import bin.edit.text.FileChangeNotifier;
import bin.editor.Main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

final class FilteredRarExtractThread extends Thread {
   final FilteredUncompressTask task;
   private final List filters;
   private final String destDir;

   FilteredRarExtractThread(FilteredUncompressTask task, List ranks, String dir) {
      this.task = task;
      this.filters = ranks;
      this.destDir = dir;
   }

   /**
    * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
    * separator is appended to the base so /out/ab is not counted as inside /out/a. Any IOException
    * counts as outside.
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
      FileBrowser panel = Main.inactivePanel();

      for (Object name : this.filters) {
         // A trailing slash marks a directory filter and is dropped for the selected name, so
         // "sub/" adds "sub".
         if (((String)name).endsWith("/")) {
            panel.selectedNames.add(((String)name).substring(0, ((String)name).length() - 1));
         } else {
            panel.selectedNames.add((String)name);
         }
      }

      // The archive comes from the source panel's path state; registering the task as listener is
      // what makes onProgress move the dialog.
      this.task.archive = this.task.state.pathState.archive;
      this.task.archive.setProgressListener(this.task);
      // Entry names begin with currentPath, and its length is removed. With currentPath "dir/", the
      // entry "dir/sub/a.txt" becomes destDir + "sub/a.txt".
      int pathLength = this.task.state.pathState.currentPath.length();
      this.task.archive.resetProgress();

      for (RarEntry entry : (List<RarEntry>)this.task.archive.getFileHeaders()) {
         this.task.progressDialog.setFileName(entry.getName());
         // Directory names get a slash so a filter ending in one matches the directory entry
         // itself as well as its contents.
         String entryName = entry.isDirectory() ? entry.getName() + "/" : entry.getName();
         boolean selected = false;

         for (Object filter : this.filters) {
            // Prefix match: the filter "dir/sub/" selects "dir/sub/" and "dir/sub/a.txt".
            if (entryName.startsWith((String)filter)) {
               selected = true;
               break;
            }
         }

         // Entries outside the selection only count towards the progress.
         if (!selected) {
            // Unselected entries still add their size, so the percentage is measured against the
            // whole archive.
            this.task.completedBytes = this.task.completedBytes + entry.getDataSize();
         } else {
            StringBuffer createdDirs = new StringBuffer("n");
            if (entry.isDirectory()) {
               // Directories are created only when they resolve inside destDir; others are passed
               // over.
               File targetDir = new File(this.destDir + entry.getName().substring(pathLength));
               if (isInside(new File(this.destDir), targetDir) && createdDirs.indexOf("\n" + targetDir.getPath() + "\n") == -1) {
                  targetDir.mkdirs();
                  createdDirs.append(targetDir.getPath()).append("\n");
               }
            } else {
               try {
                  String relativeName = entry.getName().substring(pathLength);
                  File f = new File(this.destDir + relativeName);
                  // An entry resolving outside destDir is not written, but its size still counts
                  // toward progress.
                  if (!isInside(new File(this.destDir), f)) {
                     this.task.completedBytes = this.task.completedBytes + entry.getDataSize();
                     continue;
                  }

                  if (f.exists()) {
                     // Prompts only while reportNames is set; after an answer that applies to all
                     // files, the stored skipExisting is reused without asking.
                     if (this.task.reportNames) {
                        this.task.currentName = f.getName();
                        this.task.waitUntilDone();
                     }

                     // Canceling the prompt sets canceled, so the worker stops here with code 2.
                     if (this.task.progressDialog.canceled) {
                        this.task.resultHandler.sendEmptyMessage(2);
                        return;
                     }

                     if (this.task.skipExisting) {
                        this.task.completedBytes = this.task.completedBytes + entry.getDataSize();
                        // 47 is '/'. A skipped file with no folder in its relative name is also
                        // removed from the other panel's selectedNames.
                        if (relativeName.indexOf(47) == -1) {
                           panel.selectedNames.remove(relativeName);
                        }
                        continue;
                     }
                  }

                  // Files that did not exist pass over the block above, so they get their cancel
                  // check here.
                  if (this.task.progressDialog.canceled) {
                     this.task.resultHandler.sendEmptyMessage(2);
                     return;
                  }

                  File parentDir = f.getParentFile();
                  if (createdDirs.indexOf("\n" + parentDir.getPath() + "\n") == -1) {
                     parentDir.mkdirs();
                     createdDirs.append(parentDir.getPath()).append("\n");
                  }

                  // Extract into a temporary file first, then replace the target.
                  this.task.tempFile = new File(f.getParentFile(), f.getName() + System.currentTimeMillis());
                  this.task.outputStream = new FileOutputStream(this.task.tempFile);
                  this.task.archive.extract(entry, this.task.outputStream);
                  this.task.outputStream.flush();
                  this.task.outputStream.close();
                  // File.renameTo does not reliably replace an existing file on every platform, so
                  // the target is deleted first.
                  if (f.exists()) {
                     f.delete();
                  }

                  this.task.tempFile.renameTo(f);
                  FileChangeNotifier.notifyChanged(f);
               } catch (FileNotFoundException e) {
                  // Each failure is handled the same way: only while the task is active does it
                  // post code 1, close the stream and delete the temp file. After a cancel, run
                  // has already done that cleanup. The thread ends either way.
                  if (this.task.active) {
                     this.task.errorMessage = e.getMessage();
                     this.task.resultHandler.sendEmptyMessage(1);

                     try {
                        // Close errors are ignored because an error is already being reported.
                        this.task.outputStream.close();
                     } catch (Exception closeError) {
                     }

                     this.task.tempFile.delete();
                  }

                  return;
               } catch (ArchiveException e) {
                  // Appends the entry name so the reported message names the failing entry.
                  Throwable error = new Throwable(e.getMessage() + ": " + entry.getName());
                  if (this.task.active) {
                     this.task.errorMessage = error.getMessage();
                     this.task.resultHandler.sendEmptyMessage(1);

                     try {
                        this.task.outputStream.close();
                     } catch (Exception closeError) {
                     }

                     this.task.tempFile.delete();
                  }

                  return;
               } catch (IOException e) {
                  if (this.task.active) {
                     this.task.errorMessage = e.getMessage();
                     this.task.resultHandler.sendEmptyMessage(1);

                     try {
                        this.task.outputStream.close();
                     } catch (Exception closeError) {
                     }

                     this.task.tempFile.delete();
                  }

                  return;
               } catch (Throwable e) {
                  if (this.task.active) {
                     this.task.errorMessage = e.getMessage();
                     this.task.resultHandler.sendEmptyMessage(1);

                     try {
                        this.task.outputStream.close();
                     } catch (Exception closeError) {
                     }

                     this.task.tempFile.delete();
                  }

                  return;
               }
            }

            // Checked after each selected entry, so a cancel from the dialog takes effect between
            // files.
            if (this.task.progressDialog.canceled) {
               this.task.resultHandler.sendEmptyMessage(2);
               return;
            }
         }
      }

      // Reached only when every entry was handled without error or cancel.
      this.task.resultHandler.sendEmptyMessage(0);
   }
}
