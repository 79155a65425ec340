/*
 * Handler that ends a save started by EditCallbacks: it closes progress dialog 1 and passes the
 * result to the SaveCallback.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.SaveCallback;

final class SaveResultHandler extends Handler
{
    final EditCallbacks owner;
    
    private final SaveCallback callback;

    SaveResultHandler(EditCallbacks owner, SaveCallback callback)
    {
    	this.owner = owner;
    	this.callback = callback;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        this.owner.activity.dismissDialog(1);
        // FileSaver posts 1 on success and 0 on failure, so any nonzero code counts as success.
        this.callback.onResult(msg.what != 0);
    }
}
