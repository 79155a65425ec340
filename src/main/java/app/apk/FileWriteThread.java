/*
 * Extracts one archive entry to disk on its own thread, using the archive of the task's owning
 * panel. It sets the task as that archive's progress listener, names the output file after the
 * entry's base name under outputPath, and deletes any existing file before streaming the entry
 * into a new one. The task's fields outputFile, outputStream and writer are filled here for the
 * result handler to use later.
 */
package app.apk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Extracts one archive entry to a file on its own thread. Success is sent to the task's result
 * handler; every error goes through ArchiveFileOpener.reportError instead.
 */
final class FileWriteThread extends Thread {
    final ArchiveFileOpener task;
    private final RarEntry entry;
    private final String outputPath;

    FileWriteThread(final ArchiveFileOpener fileWriteTask, final RarEntry entry, final String outputPath) {
        super();
        this.task = fileWriteTask;
        this.entry = entry;
        this.outputPath = outputPath;
    }

    @Override
    public final void run() {
        // Stored on the shared task so WriteResultHandler can detach the listener from this writer
        // once the task ends.
        this.task.writer = this.task.owner.pathState.archive;
        this.task.writer.setProgressListener(this.task);
        this.task.writer.resetProgress();
        this.task.progress.setMessage(this.entry.getName());
        try {
            // outputPath is joined as a plain string prefix, so it must end with a separator; only
            // the base name from ArchiveReader.getName is appended.
            this.task.outputFile = new File(this.outputPath + ArchiveReader.getName(this.entry.getName()));
            if (this.task.outputFile.exists()) {
                this.task.outputFile.delete();
            }
            this.task.outputStream = new FileOutputStream(this.task.outputFile);
            this.task.writer.extract(this.entry, this.task.outputStream);
            this.task.outputStream.flush();
            this.task.outputStream.close();
        } catch (FileNotFoundException ex) {
            ArchiveFileOpener.reportError(this.task, ex);
            return;
        } catch (ArchiveException ex2) {
            // ArchiveException text gets the entry name appended, so the reported error shows
            // which entry failed.
            ArchiveFileOpener.reportError(this.task, new Throwable(ex2.getMessage() + ": " + this.entry.getName()));
            return;
        } catch (IOException ex3) {
            ArchiveFileOpener.reportError(this.task, ex3);
            return;
        } catch (Throwable t) {
            ArchiveFileOpener.reportError(this.task, t);
            return;
        }
        // Reached only when extraction, flush and close all finished without an exception.
        this.task.resultHandler.sendEmptyMessage(0);
    }
}
