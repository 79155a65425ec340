/*
 * Renames each listed name on a background thread by expanding the tokens (P), (S), (O) and (Z) in
 * the owner's pattern, then, if set, replacing the owner's prefix text with its suffix text.
 * Progress goes to the owner's handler as message 1+i for each name. Names that are not renamed
 * are added to the owner's failures buffer. The cancelled flag is checked after each name. At the
 * end the folder guard is restored and a completion runnable is posted to the same handler.
 */
package app.apk;

import bin.edit.text.FileChangeNotifier;

import java.io.File;

final class BatchRenameThread extends Thread {

  final RenameDialog owner;

  BatchRenameThread(RenameDialog renameDialog) {
    super();
    this.owner = renameDialog;
  }

  public final void run() {
    // The folder is wrapped before the first rename and restored only after the loop, so every
    // rename in the batch happens between the two calls.
    SecureFile lockedFolder = new SecureFile(new File(owner.folder));
    for (int i = 0; i < owner.names.length; ++i) {
      owner.currentName = owner.names[i];
      // The message code is 1-based, so the first name sends 1.
      owner.progressHandler.sendEmptyMessage(1 + i);

      // Compute new name
      String oldName = owner.names[i];
      String newName;

      // Build replacement pattern
      String activePattern = owner.pattern;

      // Split name and extension
      int dotIdx = oldName.lastIndexOf(46);
      // Example: for "a.txt" with pattern "(P)_(O)(S)" at i=0, the base is "a" and the extension
      // is ".txt" (dot included), and (O) becomes "1", giving "a_1.txt". The token (Z) would give
      // "0".
      if (dotIdx != -1) {
        String extension = oldName.substring(dotIdx, oldName.length());
        String baseName = oldName.substring(0, dotIdx);
        activePattern = activePattern.replace("(S)", extension);
        activePattern = activePattern.replace("(P)", baseName);
      } else {
        // A name without an extension gives its whole self to (P), and (S) expands to nothing.
        if (activePattern.indexOf("(P)") != -1) {
          activePattern = activePattern.replace("(P)", oldName);
        }
        if (activePattern.indexOf("(S)") != -1) {
          activePattern = activePattern.replace("(S)", "");
        }
      }

      if (activePattern.indexOf("(O)") != -1) {
        activePattern = activePattern.replace("(O)", String.valueOf(i + 1));
      }

      if (activePattern.indexOf("(Z)") != -1) {
        activePattern = activePattern.replace("(Z)", String.valueOf(i));
      }

      // Every occurrence of the prefix text is replaced. For example, "a_1.txt" with prefix "_"
      // and suffix "-" becomes "a-1.txt".
      newName = owner.hasPrefix ? activePattern.replace(owner.prefix,
          owner.suffix) : activePattern;

      // Attempt rename
      boolean success = true;
      String oldLower = oldName.toLowerCase();
      String newLower = newName.toLowerCase();
      // Names that differ only in case are skipped and count as success, so they are neither
      // renamed nor recorded as failures.
      if (!oldLower.equals(newLower)) {
        // Despite its name, this is the destination path. If it already exists, the name is
        // recorded as a failure instead of overwriting that file.
        File oldFile = new File(owner.folder, newName);
        if (oldFile.exists()) {
          success = false;
        } else {
          File oldSource = new File(owner.folder, oldName);
          success = oldSource.renameTo(oldFile);
          if (success) {
            FileChangeNotifier.notifyChanged(oldSource);
            FileChangeNotifier.notifyChanged(oldFile);
          }
        }
      }

      // Record failure
      if (!success) {
        owner.failures.append(owner.names[i]).append("\n");
      }

      // Cancel is checked only after the current name is done, so the rename in progress always
      // finishes.
      if (owner.cancelled) break;
    }

    lockedFolder.restore();
    RenameRunnable completionTask = new RenameRunnable(this);
    owner.progressHandler.post(completionTask);
  }
}
