/*
 * Shows a rename box for one archive entry, where a path ending in "/" marks a folder, and passes
 * the confirmed name to rename, which starts the background work. buildNewNames and isPrefixFree
 * work over the shared newNames array: the first computes each entry's name after the rename, and
 * the second checks those names for clashes. Both panels are captured when the dialog is created.
 */
package app.apk;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class EntryRenameDialog {
	LayoutDialog dialog;
	EditText nameInput;
	/**
	 * Index 0 holds the OK button and index 1 Cancel; RenameClickListener tells them apart by
	 * comparing the clicked view against buttons[0].
	 */
	View[] buttons = new View[2];
	boolean isFolder;
	String path;
	String[] newNames;

	FileBrowser archive = Main.currentPanel();
	FileBrowser otherPanel = Main.inactivePanel();

	ZipProgressDialog progress;

	public EntryRenameDialog(String path) {
		this.isFolder = path.endsWith("/");

		final int[] ids = new int[] { R.id.ok, R.id.cancel };
		dialog = new LayoutDialog(R.layout.file_rename);
		nameInput = (EditText) dialog.findViewById(R.id.editText1);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.rename);

		// Folders are shown without their trailing slash, which RenameClickListener appends again,
		// so "res/" is edited as "res".
		nameInput.setText(isFolder ? path.substring(0, path.length() - 1) : path);

		View.OnClickListener listener = new RenameClickListener(this, path);
		buttons[0] = dialog.findViewById(ids[0]);
		(buttons[0]).setOnClickListener(listener);
		buttons[1] = dialog.findViewById(ids[1]);
		(buttons[1]).setOnClickListener(listener);

		dialog.show();
	}

	// Fills newNames with every entry's name after renaming oldName to newName
	static void buildNewNames(EntryRenameDialog renameDialog, String oldName, String newName) {
		ArchiveEntry[] entries = renameDialog.archive.pathState.entries;
		renameDialog.newNames = new String[entries.length];
		// The old prefix is cut off by length: for folder "res/" renamed to "img/", the entry
		// "res/a.png" becomes "img/a.png". The match ignores case, so "RES/a.png" moves as well.
		int length = oldName.length();
		for (int i = 0; i < entries.length; i++) {
			ArchiveEntry entry = entries[i];
			String name = entry.getName();
			if (renameDialog.isFolder) {
				// renaming a folder moves every entry under the old prefix
				if (name.toLowerCase().startsWith(oldName.toLowerCase())) {
					renameDialog.newNames[i] = newName + name.substring(length);
				} else {
					renameDialog.newNames[i] = name;
				}
			} else if (!entry.isDirectory() && name.toLowerCase().equals(oldName.toLowerCase())) {
				renameDialog.newNames[i] = newName;
			} else {
				renameDialog.newNames[i] = name;
			}
		}
	}

	// True when no other new name starts with the given name
	static boolean isPrefixFree(EntryRenameDialog renameDialog, String name) {
		for (int i = 0; i < renameDialog.newNames.length; i++) {
			// Skipping an equal entry lets the name's own slot pass. With newNames "a" and "a/b",
			// however, the name "a" fails. Unlike buildNewNames, this check is case-sensitive.
			if (!name.equals(renameDialog.newNames[i]) && renameDialog.newNames[i].startsWith(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The rename runs on RenameEntryThread, and its result reaches RenameResultHandler.
	 */
	public final void rename(String oldName, String newName) {
		// The progress dialog is shown before the thread starts.
		progress = new ZipProgressDialog(R.string.rename);
		progress.show();

		final RenameResultHandler handler = new RenameResultHandler(this);
		new RenameEntryThread(this, oldName, newName, handler).start();
	}
}
