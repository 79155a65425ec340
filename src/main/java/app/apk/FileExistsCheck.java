/*
 * Confirm action for a ZipTask dialog. If the entered name already exists on disk, it shows a
 * toast and returns false, so the dialog stays open. Otherwise it starts compressing and returns
 * true.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

final class FileExistsCheck extends Task {
    final ZipTask zipTask;

    FileExistsCheck(final ZipTask zipTask) {
        super();
        this.zipTask = zipTask;
    }

    @Override
    public final void run() {
    }

    @Override
    public final boolean isDone() {
        final boolean b;
        if (new File(this.zipTask.dialogView.getName()).exists()) {
            Main.toastShort(R.string.file_exists);
            b = false;
        } else {
            b = true;
            this.zipTask.startCompressing();
        }
        return b;
    }
}
