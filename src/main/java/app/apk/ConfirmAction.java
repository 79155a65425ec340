/*
 * Confirm action for the add dialog: isDone starts adding and returns true every time, so the
 * dialog closes.
 */
package app.apk;

final class ConfirmAction extends Task {
    final FileListTask fileListTask;

    ConfirmAction(final FileListTask fileListTask) {
        super();
        this.fileListTask = fileListTask;
    }

    @Override
    public final void run() {
    }

    @Override
    public final boolean isDone() {
        this.fileListTask.startAdding();
        return true;
    }
}
