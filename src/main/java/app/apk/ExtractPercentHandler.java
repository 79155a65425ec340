/*
 * Treats the message's what field as a percentage and shows it on both the progress bar and the
 * text view; for example, what 42 shows 42%.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class ExtractPercentHandler extends Handler {
   final ExtractProgressDialog owner;

   ExtractPercentHandler(ExtractProgressDialog owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message msg) {
      this.owner.progressBar.setProgress(msg.what);
      this.owner.percentView.setText(new StringBuilder(String.valueOf(msg.what)).append("%").toString());
      super.handleMessage(msg);
   }
}
