/*
 * Handles both rename dialog buttons. OK rebuilds the name, restoring the trailing "/" for
 * folders, and starts a rename only when the name differs from the original. Any click then
 * dismisses the dialog.
 */
package app.apk;

import android.view.View;

final class RenameClickListener implements View.OnClickListener {
	final EntryRenameDialog dialog;
	private final String originalName;

	RenameClickListener(EntryRenameDialog dialog, String originalName) {
		this.dialog = dialog;
		this.originalName = originalName;
	}

	public final void onClick(View clicked) {
		if (clicked == dialog.buttons[0]) {
			String newName;
			if (dialog.isFolder)
				newName = new StringBuilder(dialog.nameInput.getText().toString()).append("/").toString();
			else
				newName = dialog.nameInput.getText().toString();
			// The comparison is case-sensitive, so changing only the case, such as "a.txt" to
			// "A.txt", still renames.
			if (!newName.equals(originalName)) {
				dialog.rename(originalName, newName);
			}
		}
		dialog.dialog.dismiss();
	}
}
