/*
 * Applies a picked maximum size to the search dialog and saves its display text to preferences
 * under "size_max".
 */
package app.apk;

import android.content.SharedPreferences;

import bin.editor.Main;

final class MaxSizePicker extends SizePickerDialog {

  MaxSizePicker(FileSearchDialog searchDialog) {
    super(searchDialog);
  }

  @Override
  public final void onSizePicked(long size, String text) {
    // -1 means no bound. If the new maximum is below the current minimum, the two are swapped. For
    // example, with a minimum of 1 MB, picking 100 KB gives a minimum of 100 KB and a maximum of 1
    // MB, and both texts are saved.
    if (size == -1 || owner.minSize == -1 || size >= owner.minSize) {
      owner.maxSize = size;
      owner.maxSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_max", text);
      editor.commit();
    } else {
      owner.maxSize = owner.minSize;
      owner.maxSizeView.setText(owner.minSizeView.getText());
      owner.minSize = size;
      owner.minSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_max", owner.maxSizeView.getText().toString());
      editor.putString("size_min", text);
      editor.commit();
    }
  }
}
