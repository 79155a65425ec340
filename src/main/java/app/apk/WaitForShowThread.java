/*
 * Polls every 100 ms until the dialog is showing, then sends message 0 so the handler's work runs
 * only after the dialog is up.
 */
package app.apk;

import android.app.Dialog;
import android.os.Handler;

public final class WaitForShowThread extends Thread {
    private final Handler handler;
    final Dialog owner;
    public WaitForShowThread(Dialog dialog, Handler handler) {
        owner = dialog;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The do-while loop always sleeps at least once, and an interrupt only ends the current
        // sleep early.
        do {
            try {
                Thread.sleep(100L);
            } catch(InterruptedException e) {}
        } while(!owner.isShowing());
        handler.sendEmptyMessage(0);
    }
}
