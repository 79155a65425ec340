/*
 * Holds one job that builds a zip from files on disk. Either constructor shows a ZipCreateDialog
 * with an editable name and its third row hidden. The confirm action calls startCompressing, which
 * shows progress and runs a ZipAddThread. That thread reads sourceFile, sourceFiles and the
 * dialog's options and reports to resultHandler. A null sourceFiles means sourceFile itself is
 * archived.
 */
package app.apk;

import android.os.Handler;

import com.yuewen.mt.R;

import java.io.File;
import java.util.List;

public final class ZipTask {
    ZipProgressDialog progressDialog;
    ZipCreateDialog dialogView;
    File sourceFile;
    String[] sourceFiles;
    String errorMessage;
    Handler resultHandler;

    public ZipTask(final File sourceFile, final String name) {
        super();
        this.resultHandler = new ZipAddResultHandler(this);
        this.sourceFile = sourceFile;
        (this.dialogView = new ZipCreateDialog(new FileExistsCheck(this))).setName(name, true);
        this.dialogView.hideThirdLayout();
        this.dialogView.show();
    }

    public ZipTask(final File sourceFile, final String[] sourceFiles) {
        super();
        this.resultHandler = new ZipAddResultHandler(this);
        this.sourceFile = sourceFile;
        this.sourceFiles = sourceFiles;
        (this.dialogView = new ZipCreateDialog(new ZipExistsCheck(this))).setName(new StringBuffer(sourceFile.getPath()).append("/").append(sourceFile.getName()).append(".zip").toString(), true);
        this.dialogView.hideThirdLayout();
        this.dialogView.show();
    }

    public final void startCompressing() {
        (this.progressDialog = new ZipProgressDialog(R.string.compressing)).show();
        new ZipAddThread(this).start();
    }

    /**
     * Same walk as FileListTask.collectFiles, but it stores File objects. An empty or unlistable
     * directory is added itself, so ZipAddThread writes it as a directory entry.
     */
    public final void collectFiles(final List list, final File file) {
        final File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final File child = listFiles[i];
                if (child.isDirectory()) {
                    this.collectFiles(list, child);
                } else {
                    list.add(child);
                }
            }
        } else {
            list.add(file);
        }
    }
}
