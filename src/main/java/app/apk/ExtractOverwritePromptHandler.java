/*
 * Shows the overwrite dialog for an ExtractTask's targetPath on this handler's thread. The message
 * contents are ignored, and the answer goes to an ExtractChoiceListener built around this handler.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ExtractOverwritePromptHandler extends Handler {
   final ExtractTask owner;

   ExtractOverwritePromptHandler(ExtractTask owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message msg) {
      new OverwriteDialog()
         .show(
            this.owner.targetPath + Main.getResString(R.string.exist),
            new ExtractChoiceListener(this)
         );
      super.handleMessage(msg);
   }
}
