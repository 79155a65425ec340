/*
 * Runs after a move fails. It refreshes the panels and shows a long toast with the failure text
 * and the error on the next line. When moved is true, the active panel reloads and the inactive
 * panel runs checkHome; otherwise both reload.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class MoveFailedRunnable implements Runnable {
    final MoveThread parent;
    private final boolean moved;
    private final Throwable error;

    MoveFailedRunnable(MoveThread task, boolean modify, Throwable throwable) {
        parent = task;
        moved = modify;
        error = throwable;
    }

    public final void run() {
        FileBrowser fileBrowser0;
        if(moved) {
            fileBrowser0 = Main.inactivePanel();
            Main.currentPanel().reload();
            fileBrowser0.checkHome();
        } else {
            Main.currentPanel().reload();
            Main.inactivePanel().reload();
        }
        Main.toastLongText(new StringBuilder(String.valueOf(Main.getResString(R.string.move_f))).append("\n").append(error.toString()).toString());
    }
}
