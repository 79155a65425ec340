/*
 * Shows the overwrite dialog for a FilteredUncompressTask's currentName on this handler's thread.
 * FilteredExtractCallback stores the answer and wakes the worker that is blocked in waitUntilDone.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ZipOverwritePromptHandler extends Handler {
   final FilteredUncompressTask owner;

   ZipOverwritePromptHandler(FilteredUncompressTask owner) {
      this.owner = owner;
   }

   public final void handleMessage(Message msg) {
      new OverwriteDialog()
         .show(
            this.owner.currentName + Main.getResString(R.string.exist), new FilteredExtractCallback(this)
         );
      super.handleMessage(msg);
   }
}
