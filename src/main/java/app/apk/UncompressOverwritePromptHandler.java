package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class UncompressOverwritePromptHandler extends Handler {
   final UncompressDialog owner;

   UncompressOverwritePromptHandler(UncompressDialog owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message msg) {
      // Asks about currentName, which the worker sets before it blocks. OverwriteCallback stores
      // the answer and then calls resume, which lets the worker continue.
      new OverwriteDialog()
         .show(
            this.owner.currentName + Main.getResString(R.string.exist),
            new OverwriteCallback(this)
         );
      super.handleMessage(msg);
   }
}
