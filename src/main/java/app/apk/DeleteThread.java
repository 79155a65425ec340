/*
 * Worker that passes each name, appended to basePath, to DeleteDialog.deleteRecursive. It stops on
 * cancel, when one entry fails twice, or on any throwable. Afterwards it restores the SecureFile,
 * dismisses the dialog and posts DeleteFinishRunnable to the dialog's handler.
 */
package app.apk;

import java.io.File;

final class DeleteThread extends Thread {
    final DeleteDialog owner;
    private final String basePath;
    private final String[] names;
    
    DeleteThread(DeleteDialog dialog, String s, String[] strings) {
        owner = dialog;
        basePath = s;
        names = strings;
    }
    
    public final void run() {//run是Threaed激发的针对这一个线程的方法
        SecureFile secureFile = new SecureFile(new File(basePath));
        int deleteIndex = 0;
        // Names are joined to basePath by plain concatenation, so basePath must end with a
        // separator. For example, "/sdcard/" with "a.txt" gives "/sdcard/a.txt".
        while (deleteIndex < names.length && !owner.cancelled) {
            try {
                // Each entry gets a second attempt before the whole run stops
                owner.result = owner.deleteRecursive(new File(basePath + names[deleteIndex]));
                if(!owner.result
                        && !(owner.result = owner.deleteRecursive(new File(basePath + names[deleteIndex])))) {
                    break;
                }
                deleteIndex++;
            } catch(Throwable t) {
                t.printStackTrace();
                owner.result = false;
                break;
            }
        }
        secureFile.restore();
        DeleteFinishRunnable finish = new DeleteFinishRunnable(this);
        // Dismiss comes before the panel refresh, which the handler runs later on its own thread.
        owner.dialog.dismiss();
        owner.handler.post(finish);
    }
}
