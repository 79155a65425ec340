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
        FileBrowser fileBrowser0 = Main.currentPanel();
        FileBrowser fileBrowser1 = Main.inactivePanel();
        fileBrowser0.reload();
        if(fileBrowser1.adapter.listMode == 0 && fileBrowser1.rootPath.equals(fileBrowser0.rootPath)) {
            fileBrowser1.reload();
        } else if(fileBrowser1.adapter.listMode != 0 && !RootFileUtils.pathExists(fileBrowser1.pathState.archivePath)) {
            fileBrowser1.reload();
        } else if(!RootFileUtils.pathExists(fileBrowser1.path)) {
            fileBrowser1.loadPath(fileBrowser0.path);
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
