/*
 * Adds files selected in the current panel to the archive shown in the inactive panel. The
 * constructor opens a ZipCreateDialog with the archive path as a locked name. Confirming runs
 * startAdding, which shows progress and starts a FileAddThread for this task. collectInputFiles
 * turns the selected names into ArchiveEntry paths under the inactive panel's current archive
 * directory, and addHandler reports the result using addErrorMessage.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.util.List;

public final class FileListTask {
    /**
     * Length of the current panel path, taken at construction and cut from each file path, so the
     * leading separator is kept. Example: with path "/sdcard" (length 7), "/sdcard/a/b.txt"
     * becomes currentPath + "/a/b.txt".
     */
    private int rootPathLength;
    String[] inputFiles;
    FileBrowser dialogView;
    FileBrowser settings;
    ZipCreateDialog dialog;
    ZipProgressDialog progressDialog;
    String addErrorMessage;
    Handler addHandler;

    public FileListTask(final String[] inputFiles) {
        super();
        this.addHandler = new AddResultHandler(this);
        this.dialogView = Main.currentPanel();
        this.settings = Main.inactivePanel();
        this.rootPathLength = this.dialogView.path.length();
        this.inputFiles = inputFiles;
        (this.dialog = new ZipCreateDialog(new ConfirmAction(this))).setName(this.settings.pathState.archivePath, false);
        this.dialog.setTitleAdd();
        this.dialog.show();
    }

    /**
     * Walks depth first, adding an entry for each file. A directory with no children, or one whose
     * listFiles returns null, is added itself with a trailing "/".
     */
    private void collectFiles(final List list, final File file) {
        final File[] listFiles = file.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            for (int length = listFiles.length, i = 0; i < length; ++i) {
                final File file2 = listFiles[i];
                if (file2.isDirectory()) {
                    this.collectFiles(list, file2);
                } else {
                    list.add(new ArchiveEntry(this.settings.pathState.currentPath + file2.getPath().substring(this.rootPathLength)));
                }
            }
        } else {
            // empty folders are added as directory entries
            list.add(new ArchiveEntry(this.settings.pathState.currentPath + file.getPath().substring(this.rootPathLength) + "/"));
        }
    }

    public final void startAdding() {
        (this.progressDialog = new ZipProgressDialog(R.string.add)).show();
        new FileAddThread(this).start();
    }

    public final void collectInputFiles(final List list) {
        String[] inputFiles;
        for (int length = (inputFiles = this.inputFiles).length, i = 0; i < length; ++i) {
            final File file = new File(this.dialogView.path, inputFiles[i]);
            if (file.isDirectory()) {
                this.collectFiles(list, file);
            } else {
                // A selected plain file gets an entry directly, with no walk.
                list.add(new ArchiveEntry(this.settings.pathState.currentPath + file.getPath().substring(this.rootPathLength)));
            }
        }
    }
}
