/*
 * Filters ArscList strings. The clickView button stores the typed text and, when it is not empty,
 * collects the index of each string that contains it ignoring case, then refreshes the list; an
 * empty text leaves filtering off with no indices. Every button dismisses the dialog.
 */
package bin.editor;

import android.view.View;
import android.widget.EditText;

import app.apk.LayoutDialog;

final class StringFilterClickListener implements View.OnClickListener {
  final ArscList list;
  private final View clickView;
  private final EditText editText;
  private final LayoutDialog layoutDialog;

  StringFilterClickListener(ArscList list,
      View view,
      EditText editText,
      LayoutDialog layoutDialog) {
    this.list = list;
    this.clickView = view;
    this.editText = editText;
    this.layoutDialog = layoutDialog;
  }

  public final void onClick(View view) {
    if (view == this.clickView) {
      list.filtering = false;
      list.filterText =
          this.editText.getText().toString();
      list.indices.clear();
      if (list.filterText.length() != 0) {
        list.filtering = true;
        list.useIndices = true;
        // Both sides are lower-cased, so "abc" matches "xABCy".
        String query = list.filterText.toLowerCase();
        int count = ArscList.resourceTable.getStringCount();

        for (int i = 0; i < count; ++i) {
          if (ArscList.resourceTable.getString(i).toLowerCase().indexOf(query)
              != -1) {
            list.indices.add(i);
          }
        }
      }

      list.refreshList();
    }

    layoutDialog.dismiss();
  }
}
