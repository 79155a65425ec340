package app.apk;

import android.content.SharedPreferences;

import bin.editor.Main;

final class MaxSizePicker extends SizePickerDialog {

  final FileSearchDialog outer;

  MaxSizePicker(FileSearchDialog searchDialog) {
    super(searchDialog);
    this.outer = searchDialog;
  }

  @Override
  public final void onSizePicked(long size, String text) {
    // -1 means no limit. A max below the current min swaps the two: with min 5 MB, picking 1 MB
    // gives min 1 MB and max 5 MB.
    if (size == -1 || outer.minSize == -1 || size >= outer.minSize) {
      outer.maxSize = size;
      outer.maxSizeView.setText(text);
      // The size is saved as its display text.
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_max", text);
      editor.commit();
    } else {
      outer.maxSize = outer.minSize;
      outer.maxSizeView.setText(outer.minSizeView.getText());
      outer.minSize = size;
      outer.minSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_max", outer.maxSizeView.getText().toString());
      editor.putString("size_min", text);
      editor.commit();
    }
  }
}
