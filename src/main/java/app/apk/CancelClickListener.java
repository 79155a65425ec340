/*
 * Handles the Cancel button of a rename progress dialog: it tells the owning RenameDialog to
 * cancel, shows the cancelled toast, then closes the progress dialog.
 */
package app.apk;

import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class CancelClickListener implements View.OnClickListener {
    final RenameDialog owner;

    CancelClickListener(RenameDialog dialog) {
        owner = dialog;
    }

    public final void onClick(View view) {
        RenameDialog.cancel(owner);
        Main.toastShort(R.string.cancelOperation);
        owner.progressDialog.dismiss();
    }
}
