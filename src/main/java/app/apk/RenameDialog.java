/*
 * Handles both single-file and batch renaming. The File constructor pre-fills the name and hands
 * the keyboard request to a thread. The names-and-folder constructor pre-fills "(P)(S)" and shows
 * the prefix and suffix fields. On OK, a single target is renamed right here. A batch instead
 * stores its pattern, prefix and suffix in fields, opens a progress dialog and starts
 * BatchRenameThread. That thread reads those fields and fills failures.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bin.edit.text.FileChangeNotifier;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class RenameDialog implements View.OnClickListener {

  String currentName;
  boolean cancelled = false;
  String[] names;
  String folder;
  EditText nameInput;
  private EditText prefixInput;
  private EditText suffixInput;
  LayoutDialog dialog;
  /**
   * Stays null in batch mode, and onClick uses that to choose between single and batch renaming.
   */
  private File target;
  private View[] buttons = new View[2];

  /**
   * When true, the batch thread replaces the prefix text with the suffix text in each new name.
   * The suffix is read only in that case.
   */
  boolean hasPrefix = false;
  String prefix;
  String suffix;
  String pattern;

  LayoutDialog progressDialog;
  TextView messageView;
  TextView titleView;
  Handler progressHandler;

  StringBuffer failures = new StringBuffer();

  public RenameDialog(String[] names, String folder) {
    this.names = names;
    this.folder = folder;

    dialog = new LayoutDialog(R.layout.file_rename);

    final int[] buttonIds = {R.id.ok, R.id.cancel};
    nameInput = (EditText)dialog.findViewById(R.id.editText1);
    prefixInput = (EditText)dialog.findViewById(R.id.editText2);
    suffixInput = (EditText)dialog.findViewById(R.id.editText3);
    ((TextView)dialog.findViewById(R.id.title)).setText(R.string.renames);
    // "(P)(S)" expands back to base name plus extension, so an unedited pattern leaves every name
    // as it is.
    nameInput.setText("(P)(S)");

    buttons[0] = dialog.findViewById(buttonIds[0]);
    buttons[0].setOnClickListener(this);
    buttons[1] = dialog.findViewById(buttonIds[1]);
    buttons[1].setOnClickListener(this);

    dialog.findViewById(R.id.textView4).setVisibility(View.VISIBLE);
    dialog.findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
    dialog.show();
  }

  public RenameDialog(File file) {
    this.dialog = new LayoutDialog(R.layout.file_rename, true);
    final int[] ids = new int[]{R.id.ok, R.id.cancel};
    this.nameInput = (EditText)this.dialog.findViewById(R.id.editText1);
    ((TextView)this.dialog.findViewById(R.id.title)).setText(
        R.string.rename);
    this.nameInput.setText(file.getName());
    this.buttons[0] = this.dialog.findViewById(ids[0]);
    this.buttons[0].setOnClickListener(this);
    this.buttons[1] = this.dialog.findViewById(ids[1]);
    this.buttons[1].setOnClickListener(this);
    this.target = file;
    // Example: "notes.txt" gives index 5, so only "notes" is selected. A name with no dot is
    // selected in full.
    final int dotIndex = file.getName().lastIndexOf(46);
    if (dotIndex != -1) {
      this.nameInput.setSelection(0, dotIndex);
    } else {
      this.nameInput.setSelection(0, this.nameInput.length());
    }
    this.dialog.show();
    final KeyboardShower keyboardHandler = new KeyboardShower(this);
    new WaitForShowThread(dialog, keyboardHandler).start();
  }

  /**
   * Only raises the flag; the batch thread stops after finishing the name it is working on.
   */
  static void cancel(RenameDialog dialog) {
    dialog.cancelled = true;
  }

  @Override
  public final void onClick(View view) {
    if (view == buttons[0]) {
      // Trimmed, so leading and trailing spaces never become part of the new name or pattern.
      pattern = nameInput.getText().toString().trim();
      if (this.target != null) {
        // An identical name closes the dialog without touching the file.
        if (pattern.equals(target.getName())) {
          dialog.dismiss();
        } else if (pattern.equalsIgnoreCase(target.getName())) {
          // A case-only change is done through a temporary name
          SecureFile folderLock = new SecureFile(this.target.getParentFile());
          File newFile = new File(new StringBuilder(String.valueOf(target.getParent())).append("/")
                  .append(pattern).toString());
          // The temporary name is the current millisecond count in the same folder, which differs
          // from both names by more than case.
          File tempFile = new File(new StringBuilder(String.valueOf(target.getParent())).append("/")
                  .append(System.currentTimeMillis()).toString());
          // Because of &&, the second rename runs only if the first one succeeded.
          if (target.renameTo(tempFile) && tempFile.renameTo(newFile)) {
            FileBrowser current = Main.currentPanel();
            FileBrowser other = Main.inactivePanel();
            current.reload();
            // The other panel is reloaded when it is in list mode 0 on the same root. Otherwise it
            // is reloaded when it is not in mode 0 and its archive path is missing. In the
            // remaining cases it jumps to the current panel's path, but only if its own path no
            // longer exists.
            if ((other.adapter.listMode == 0) && (other.rootPath.equals(current.rootPath))) {
              other.reload();
            } else {
              if (!((other.adapter.listMode == 0) || (RootFileUtils.pathExists(other.pathState.archivePath)))) {
                other.reload();
              } else {
                if (!(RootFileUtils.pathExists(other.path))) {
                  other.loadPath(current.path);
                }
              }
            }
            Main.toastShort(R.string.rename_s);
          } else {
            // A second step that fails gives the file its old name back.
            tempFile.renameTo(target);
            Main.toastShort(R.string.rename_f);
          }
          // Restored on both the success and the failure path before the dialog closes.
          folderLock.restore();
          dialog.dismiss();
        } else {
          SecureFile folderLock = new SecureFile(this.target.getParentFile());
          File newFile = new File(new StringBuilder(String.valueOf(target.getParent())).append("/")
                  .append(pattern).toString());
          // On a conflict nothing is renamed, but the change notifications below still run and the
          // dialog still closes.
          if (newFile.exists()) {
            Main.toastShort(R.string.file_name_conflicts);
          } else if (target.renameTo(newFile)) {
            FileBrowser current = Main.currentPanel();
            FileBrowser other = Main.inactivePanel();
            current.reload();
            if ((other.adapter.listMode == 0) && (other.rootPath.equals(current.rootPath))) {
              other.reload();
            } else {
              if (!((other.adapter.listMode == 0) || (RootFileUtils.pathExists(other.pathState.archivePath)))) {
                other.reload();
              } else {
                if (!(RootFileUtils.pathExists(other.path))) {
                  other.loadPath(current.path);
                }
              }
            }
            Main.toastShort(R.string.rename_s);
          } else {
            Main.toastShort(R.string.rename_f);
          }
          folderLock.restore();
          // Both the old and the new path are reported, whether or not the rename succeeded.
          FileChangeNotifier.notifyChanged(target);
          FileChangeNotifier.notifyChanged(newFile);
          dialog.dismiss();
        }
      } else {
        prefix = prefixInput.getText().toString().trim();
        // An empty prefix turns replacement off, and suffix is then left unread.
        hasPrefix = prefix.length() > 0;
        if (hasPrefix) {
          suffix = suffixInput.getText().toString().trim();
        }
        dialog.dismiss();
        // A fresh buffer for each batch keeps earlier failures out of this run's report.
        failures = new StringBuffer();
        progressHandler = new RenameProgressHandler(this);
        progressDialog = new LayoutDialog(R.layout.dg_deal_bottom, false);
        messageView = (TextView) progressDialog.findViewById(R.id.msg);
        titleView = (TextView) progressDialog.findViewById(R.id.title);
        titleView.setText(Main.getResString(R.string.renames));
        View cancelBtn = progressDialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        progressDialog.show();
        // The fields above must all be set before start(), because the thread reads them directly
        // from this object.
        new BatchRenameThread(this).start();
      }
    } else if (view == buttons[1]) {
      // Cancel closes the dialog with no changes.
      dialog.dismiss();
    }
  }
}
