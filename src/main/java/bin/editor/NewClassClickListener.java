/*
 * Handles the buttons of the new class or package dialog. array[0] validates the typed name and
 * creates the entry under the current browsing path; any other button only dismisses the dialog.
 * Creating an entry sets ClassList.modified, switches the list to refresh mode and invalidates the
 * adapter.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;

import com.yuewen.mt.R;

import app.apk.LayoutDialog;

final class NewClassClickListener implements View.OnClickListener {
  final ClassList list;
  private final View[] array;
  private final EditText editText;
  private final boolean isFolder;
  private final String pathPrefix;
  private final LayoutDialog layoutDialog;

  NewClassClickListener(ClassList list,
      View[] view,
      EditText editText,
      boolean isFolder,
      String pathPrefix,
      LayoutDialog layoutDialog) {
    this.list = list;
    this.array = view;
    this.editText = editText;
    this.isFolder = isFolder;
    this.pathPrefix = pathPrefix;
    this.layoutDialog = layoutDialog;
  }

  public final void onClick(View view) {
    if (view == this.array[0]) {
      String name = this.editText.getText().toString();
      // The name may not be empty or contain "/", since it becomes a single path segment.
      if (name.length() == 0 || name.indexOf("/") != -1) {
        list.showToast(list.getString(R.string.name_empty));
        return;
      }

      // Packages are listed with their trailing slash.
      for (Object item : list.items) {
        // For example, typing "util" as a package clashes with an existing "util/" entry but not
        // with a class named "util".
        if (((String) item).equals(this.isFolder ? name + "/" : name)) {
          list.showToast(String.format(list.getString(R.string.class_exists), name));
          return;
        }
      }

      String folderName =
          this.isFolder ? name + "/" : name;
      String path = list.classTree.currentPath();

      // The physical path joins the current path with pathPrefix, while the logical path joins it
      // with the typed name; for example, "a/" and folder "b" give "a/b/".
      String physicalPath = path + this.pathPrefix;
      String logicalPath = path + folderName;
      ClassList.createEntry(physicalPath, logicalPath);
      ClassList.modified = true;
      ClassList.setRefreshMode(list);
      list.adapter.notifyDataSetInvalidated();
      layoutDialog.dismiss();
    } else {
      layoutDialog.dismiss();
    }
  }
}
