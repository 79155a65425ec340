/*
 * Handles a message sent once the single-file rename dialog is up: it focuses the name field and
 * toggles the soft keyboard through the system input method service.
 */
package app.apk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import bin.editor.Main;

final class KeyboardShower extends Handler {

  final RenameDialog owner;

  KeyboardShower(RenameDialog renameDialog) {
    super();
    this.owner = renameDialog;
  }

  public final void handleMessage(Message msg) {
    owner.nameInput.requestFocus();

    InputMethodManager imm = (InputMethodManager)Main.instance
        .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }
}
