/*
 * Builds a new zip from files on disk, on a worker thread. run collects files either from the
 * named children of sourceFile or from sourceFile itself. It writes each one as an entry named by
 * its path minus a prefix, updating the ZipTask progress dialog per file and per buffer. An
 * archive that already exists at the chosen name is first renamed to ".bak". The outcome goes to
 * resultHandler: 0 for success, 1 for an error with errorMessage set, or 2 for a cancel.
 */
package app.apk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

final class ZipAddThread extends Thread {
    final ZipTask zipTask;

    ZipAddThread(final ZipTask zipTask) {
        super();
        this.zipTask = zipTask;
    }

    @Override
    public final void run() {
        // Receives files, plus empty or unlistable directories, from ZipTask.collectFiles;
        // directories become trailing-slash entries in the loop below.
        final List<File> list = new ArrayList<File>();
        int prefixLength;
        if (zipTask.sourceFiles != null) {
            // prefixLength is the length of the prefix stripped from each path, plus one for the separator.
            // With a list, names are relative to sourceFile; otherwise they are relative to its
            // parent, so the source's own name stays. Example: "/sdcard/docs" alone gives prefixLength = 8,
            // and "/sdcard/docs/a.txt" becomes "docs/a.txt".
            prefixLength = zipTask.sourceFile.getPath().length() + 1;
            for (final String name : zipTask.sourceFiles) {
                final File file = new File(zipTask.sourceFile, name);
                if (file.isDirectory()) {
                    zipTask.collectFiles(list, file);
                } else {
                    list.add(file);
                }
            }
        } else {
            prefixLength = zipTask.sourceFile.getParent().length() + 1;
            if (zipTask.sourceFile.isDirectory()) {
                zipTask.collectFiles(list, zipTask.sourceFile);
            } else {
                list.add(zipTask.sourceFile);
            }
        }
        final int size = list.size();
        // The progress maximum is the number of files, not bytes; each file step is shown as i +
        // 1.
        zipTask.progressDialog.setMax(size);
        ZipWriter zipWriter = null;
        FileInputStream fileInputStream = null;
        try {
            final File archiveFile = new File(zipTask.dialogView.getName());
            if (archiveFile.exists()) {
                // keep the existing archive as a .bak file
                final File backupFile = new File(new StringBuilder(String.valueOf(archiveFile.getPath())).append(".bak").toString());
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                archiveFile.renameTo(backupFile);
                // Opens a fresh File for the same name, now free after the rename; the result of
                // renameTo is not checked.
                zipWriter = new ZipWriter(new File(zipTask.dialogView.getName()));
            } else {
                zipWriter = new ZipWriter(archiveFile);
            }
            // A checked delete box selects STORED. Otherwise DEFLATED is used at the dialog's
            // level, which defaults to 9.
            if (zipTask.dialogView.isDeleteChecked()) {
                zipWriter.setMethod(ZipEntry.STORED);
            } else {
                zipWriter.setMethod(ZipEntry.DEFLATED);
                zipWriter.setLevel(zipTask.dialogView.getLevel());
            }
            for (int i = 0; i < size; ++i) {
                final File file = list.get(i);
                final String entryName = file.getPath().substring(prefixLength);
                zipTask.progressDialog.setMessage(entryName);
                zipTask.progressDialog.updateProgress(i + 1);
                zipTask.progressDialog.updatePercent(0);
                if (!file.isDirectory()) {
                    final ArchiveEntry archiveEntry = new ArchiveEntry(entryName);
                    zipWriter.putNextEntry(archiveEntry);
                    fileInputStream = new FileInputStream(file);
                    // A new 100 KB buffer is allocated for each file.
                    final byte[] buffer = new byte[102400];
                    Long n = 0L;
                    final Long fileSize = file.length();
                    while (true) {
                        final int read = fileInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // Cancel is checked only after a read that returned data, so an empty file
                        // is written without a check. On cancel the partial archive is deleted,
                        // and any ".bak" copy is left as it is.
                        if (zipTask.progressDialog.cancelled) {
                            zipWriter.close();
                            fileInputStream.close();
                            archiveFile.delete();
                            zipTask.resultHandler.sendEmptyMessage(2);
                            return;
                        }
                        zipWriter.write(buffer, 0, read);
                        // Percent of the current file, for example 51200 of 102400 bytes read
                        // gives 50. An empty file leaves the loop before this division.
                        zipTask.progressDialog.updatePercent((int)((n += read) * 100L / fileSize));
                    }
                    zipWriter.closeEntry();
                    fileInputStream.close();
                } else {
                    zipWriter.putNextEntry(new ArchiveEntry(entryName + "/"));
                    zipWriter.closeEntry();
                }
                // Cleared so the error path doesn't close a stream that is already closed.
                fileInputStream = null;
            }
            zipWriter.flush();
            zipWriter.close();
            zipTask.resultHandler.sendEmptyMessage(0);
        } catch (IOException ex) {
            if (zipWriter != null) {
                try {
                    zipWriter.close();
                }
                catch (IOException ex2) { }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex3) { }
            }
            // Set before message 1 is sent, so the text is in place whenever the message is
            // handled.
            zipTask.errorMessage = ex.toString();
            zipTask.resultHandler.sendEmptyMessage(1);
        }
    }
}
