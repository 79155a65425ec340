/*
 * Runs on the thread that owns this handler and copies the dialog's current fileName into its
 * message view, so a worker thread can post name changes without touching views itself.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ExtractFileNameHandler extends Handler {
   final ExtractProgressDialog owner;

   ExtractFileNameHandler(ExtractProgressDialog owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message msg) {
      this.owner.msgView.setText(this.owner.fileName);
      super.handleMessage(msg);
   }
}
