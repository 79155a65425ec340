package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class DeleteFinishRunnable implements Runnable {
    final DeleteThread owner;

    DeleteFinishRunnable(DeleteThread thread) {
        owner = thread;
    }

    /**
     * Same panel refresh as after a rename, but if the inactive panel needs no reload, only its
     * title is updated.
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
        } else {
            fileBrowser1.updateTitle();
        }
        // A cancel wins over the result when choosing the toast.
        Main.toastShort(owner.owner.cancelled ? R.string.cancelOperation : (owner.owner.result ? R.string.remove_s : R.string.remove_f));
    }
}
