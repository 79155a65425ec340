/*
 * Deletes the named entries under a base path on a worker thread while a modal dialog shows which
 * path is being handled. The constructor shows the dialog and then starts DeleteThread, which
 * calls deleteRecursive for each name. Each call stores the path in currentPath and pings handler,
 * so DeleteMessageHandler updates messageView on the thread that built this object. Pressing Back
 * sets cancelled, which both the recursion and the thread loop check. result carries the outcome
 * to DeleteFinishRunnable.
 */
package app.apk;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import bin.edit.text.FileChangeNotifier;

import com.yuewen.mt.R;

import java.io.File;

public final class DeleteDialog implements DialogInterface.OnKeyListener {
    /**
     * Outcome of the latest deleteRecursive call made by DeleteThread, read by
     * DeleteFinishRunnable once the thread ends.
     */
    boolean result;
    /**
     * Set when Back is pressed, and checked before each file, between children and by the thread
     * loop.
     */
    boolean cancelled = false;
    Handler handler;
    LayoutDialog dialog;
    TextView messageView;
    String currentPath;
    public DeleteDialog(String[] names, String basePath) {

    	handler = new DeleteMessageHandler(this);
        dialog = new LayoutDialog(R.layout.file_delete, false);
        messageView = (TextView) dialog.findViewById(R.id.msg);
        dialog.setOnKeyListener(this);
        dialog.show();
        DeleteThread deleteThread = new DeleteThread(this, basePath, names);
        deleteThread.start();
    }

    /**
     * Returns true on success and also when cancelled, so a cancel never counts as a failure.
     */
    public final boolean deleteRecursive(File file) {
        currentPath = file.getPath();
        handler.sendEmptyMessage(0);
        if(cancelled) {
            return true;
        }
        boolean deleted = false;
        boolean removed = false;
        // Falls back to a shell rm when the plain delete fails
        if(file.delete())
            removed = true;
        else if(RootCheck.runCommand("rm '" + file.getPath().replace("'", "'\\''") + "'").length() == 0)
            removed = true;
        // Success needs the path to be really gone. A non-empty directory fails both deletes and
        // falls through so it can be emptied first.
        if(removed && !file.exists()) {
            FileChangeNotifier.notifyChanged(file);
            return true;
        }
        if(file.isDirectory()) {//如果是文件夹
            SecureFile secureFile = new SecureFile(file.getPath());
            File[] files = file.listFiles();
            if(files != null)
                for(int index = 0; index < files.length; index++) {
                    if(cancelled) {
                        secureFile.restore();
                        return true;
                    }
                    // Each child gets one retry. Two failures restore the SecureFile and return
                    // false, which ends the walk at this level.
                    if(!deleteRecursive(files[index].getAbsoluteFile())
                                && !deleteRecursive(files[index].getAbsoluteFile())) {
                        secureFile.restore();
                        return deleted;
                    }
                }
            secureFile.restore();
            if(cancelled) {
                return true;
            }
            // The directory is reported again before its own delete, now that its children are
            // gone.
            currentPath = file.getPath();
            handler.sendEmptyMessage(0);
            if(file.delete())
                deleted = true;
        }
        return deleted;
    }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean k;
                // Key code 4 is Back. It is consumed and marks the run cancelled; other keys are
                // left to the dialog.
                if(keyCode == 4) {
                        cancelled = true;
                        k = true;
                } else {
                        k = false;
                }
                return k;
        }
}
