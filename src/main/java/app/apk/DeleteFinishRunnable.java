/*
 * Runs after a delete finishes. It reloads the active panel, brings the inactive panel up to date,
 * and shows a toast for cancelled, succeeded or failed.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class DeleteFinishRunnable implements Runnable {
    final DeleteThread owner;

    DeleteFinishRunnable(DeleteThread thread) {
        owner = thread;
    }

    public final void run() {
        FileBrowser current = Main.currentPanel();
        FileBrowser other = Main.inactivePanel();
        current.reload();
        // A list in mode 0 on the same root reloads. Any other mode reloads only when its archive
        // is gone. A vanished path jumps to the active panel's path; otherwise only the title is
        // refreshed.
        if(other.adapter.listMode == 0 && other.rootPath.equals(current.rootPath)) {
            other.reload();
        } else if(other.adapter.listMode != 0 && !RootFileUtils.pathExists(other.pathState.archivePath)) {
            other.reload();
        } else if(!RootFileUtils.pathExists(other.path)) {
            other.loadPath(current.path);
        } else {
            other.updateTitle();
        }
        // cancelled is tested before result, so a cancelled run shows the cancel message whatever
        // result holds.
        Main.toastShort(owner.owner.cancelled ? R.string.cancelOperation : (owner.owner.result ? R.string.remove_s : R.string.remove_f));
    }
}
