/*
 * Confirm action used by the multi-file ZipTask constructor. If the entered name already exists,
 * it shows a toast and returns false, so the dialog stays open. Otherwise it starts compressing
 * and returns true.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

final class ZipExistsCheck extends Task {
    final ZipTask zipTask;

    ZipExistsCheck(final ZipTask zipTask) {
        super();
        this.zipTask = zipTask;
    }

    @Override
    public final void run() {
    }

    @Override
    public final boolean isDone() {
        boolean b;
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
