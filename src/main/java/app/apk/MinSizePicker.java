/*
 * Applies a picked minimum size to the search dialog and saves its display text to preferences
 * under "size_min".
 */
package app.apk;

import android.content.SharedPreferences;

import bin.editor.Main;

final class MinSizePicker extends SizePickerDialog {

  MinSizePicker(FileSearchDialog searchDialog) {
    super(searchDialog);
  }

  @Override
  public final void onSizePicked(long size, String text) {
    // -1 means no bound. If the new minimum is above the current maximum, the two are swapped. For
    // example, with a maximum of 1 MB, picking 5 MB gives a minimum of 1 MB and a maximum of 5 MB,
    // and both texts are saved.
    if (size == -1 || owner.maxSize == -1 || size <= owner.maxSize) {
      owner.minSize = size;
      owner.minSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_min", text);
      editor.commit();
    } else {
      owner.minSize = owner.maxSize;
      owner.minSizeView.setText(owner.maxSizeView.getText());
      owner.maxSize = size;
      owner.maxSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_min", owner.minSizeView.getText().toString());
      editor.putString("size_max", text);
      editor.commit();
    }
  }
}
