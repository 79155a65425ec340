/*
 * Rewrites an existing zip with some entries replaced, on a worker thread. The subclass names the
 * entries to replace through collectEntries and supplies their new bytes through readEntryData by
 * list index. Every other file entry is copied raw from archiveSource, and directories are added
 * again. The new archive is written next to the source. The source is then renamed to ".bak" and
 * the new file takes its name. Results go to resultHandler: 0 when done, 1 for an error with
 * errorMessage set, and 2 for a cancel.
 */
package app.apk;

import com.yuewen.mt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

final class ZipCompressThread extends Thread {
    final ZipTaskBase zipTask;

    ZipCompressThread(final ZipTaskBase zipTask) {
        super();
        this.zipTask = zipTask;
    }

    @Override
    public final void run() {
        final String sourcePath = this.zipTask.getSourcePath();
        final List<String> list = new ArrayList<String>();
        // Names of the entries to replace; they are matched against getName by exact string
        // equality.
        this.zipTask.collectEntries(list);
        // the archive is rebuilt in a temporary file that replaces the source afterwards
        final File file = new File(sourcePath + System.currentTimeMillis());
        ZipWriter zipWriter = null;
        try {
            zipWriter = new ZipWriter(file);
            zipWriter.setMethod(ZipEntry.DEFLATED);
            zipWriter.setLevel(9);
            // All entries are drained into a list first, so the total is known for setMax.
            final Enumeration<ArchiveEntry> entries = this.zipTask.archiveSource.getEntries();
            final List<ArchiveEntry> entryList = new ArrayList<ArchiveEntry>();
            while (entries.hasMoreElements()) {
                entryList.add(entries.nextElement());
            }
            final int size = entryList.size();
            this.zipTask.progressInfo.setMax(size);
            this.zipTask.progressInfo.setTitle(R.string.compressing);
            for (int i = 0; i < size; ++i) {
                // Cancel is checked before each entry and after each raw read. Only the temporary
                // file is deleted, so the source archive is left untouched.
                if (this.zipTask.progressInfo.cancelled) {
                    zipWriter.close();
                    file.delete();
                    this.zipTask.resultHandler.sendEmptyMessage(2);
                    return;
                }
                final ArchiveEntry archiveEntry = entryList.get(i);
                this.zipTask.progressInfo.setMessage(archiveEntry.getName());
                this.zipTask.progressInfo.updateProgress(i + 1);
                this.zipTask.progressInfo.updatePercent(0);
                if (archiveEntry.isDirectory()) {
                    zipWriter.putNextEntry(archiveEntry);
                    zipWriter.closeEntry();
                } else {
                    // A name that appears twice in the list uses its first index.
                    final int index = list.indexOf(archiveEntry.getName());
                    if (index == -1) {
                        // unchanged entries are copied without recompressing
                        zipWriter.putNextEntry(archiveEntry);
                        final InputStream inputStream = this.zipTask.archiveSource.getRawInputStream(archiveEntry);
                        final byte[] buffer = new byte[102400];
                        // Percent is based on the compressed size because raw bytes are copied;
                        // for example, 25600 of 102400 gives 25.
                        final long compressedSize = archiveEntry.getCompressedSize();
                        long n = 0L;
                        while (true) {
                            final int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            if (this.zipTask.progressInfo.cancelled) {
                                inputStream.close();
                                zipWriter.close();
                                file.delete();
                                this.zipTask.resultHandler.sendEmptyMessage(2);
                                return;
                            }
                            zipWriter.writeRaw(buffer, read);
                            n += read;
                            this.zipTask.progressInfo.updatePercent((int)(100L * n / compressedSize));
                        }
                        inputStream.close();
                        zipWriter.closeEntry();
                    } else {
                        zipWriter.putNextEntry(archiveEntry);
                        // The whole replacement is held in memory and written at once, so the
                        // percent jumps straight to 100.
                        final byte[] bytes = this.zipTask.readEntryData(index);
                        zipWriter.write(bytes, 0, bytes.length);
                        zipWriter.closeEntry();
                        zipWriter.flush();
                        this.zipTask.progressInfo.updatePercent(100);
                    }
                }
            }
            zipWriter.flush();
            zipWriter.close();
            final File sourceFile = new File(sourcePath);
            final File backupFile = new File(sourcePath + ".bak");
            if (backupFile.exists()) {
                backupFile.delete();
            }
            // Order of the swap: the old ".bak" is removed, the source becomes ".bak", and the
            // temporary file becomes the source. If the second rename fails, the ".bak" is renamed
            // back so the source name still holds the old archive.
            if (!sourceFile.renameTo(backupFile))
                throw new IOException("can't rename file: " + sourcePath);
            if (!file.renameTo(sourceFile)) {
                backupFile.renameTo(sourceFile);
                // Caught below, which deletes the temporary file and sends message 1.
                throw new IOException("can't rename file: " + file.getPath());
            }
            this.zipTask.resultHandler.sendEmptyMessage(0);
        } catch (IOException ex) {
            if (zipWriter != null) {
                try {
                    zipWriter.close();
                }
                catch (IOException ex2) { }
            }
            // Removes the temporary file for any IOException; after a successful swap, no
            // exception follows.
            file.delete();
            this.zipTask.errorMessage = ex.toString();
            this.zipTask.resultHandler.sendEmptyMessage(1);
        }
    }
}
