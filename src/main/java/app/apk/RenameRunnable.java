package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class RenameRunnable implements Runnable {
    final BatchRenameThread owner;

    RenameRunnable(BatchRenameThread thread) {
        owner = thread;
    }

    /**
     * Runs when renaming ends. The inactive panel reloads if it lists local files on the same root
     * or its archive is gone. If its own path is gone, it jumps to the active panel's path.
     */
    public final void run() {
        FileBrowser current = Main.currentPanel();
        FileBrowser other = Main.inactivePanel();
        current.reload();
        if(other.adapter.listMode == 0 && other.rootPath.equals(current.rootPath)) {
            other.reload();
        } else if(other.adapter.listMode != 0 && !RootFileUtils.pathExists(other.pathState.archivePath)) {
            other.reload();
        } else if(!RootFileUtils.pathExists(other.path)) {
            other.loadPath(current.path);
        }
        // If any failure text was collected, the dialog stays up to show it.
        if(owner.owner.failures.length() > 0) {
            owner.owner.titleView.setText(R.string.rename_f2);
            owner.owner.messageView.setText(owner.owner.failures.toString().trim());
            owner.owner.progressDialog.refresh();
        } else {
            owner.owner.progressDialog.dismiss();
            Main.toastShort(R.string.rename_s);
        }
    }
}
