package app.apk;

import android.content.SharedPreferences;

import bin.editor.Main;

final class MinSizePicker extends SizePickerDialog {

  final FileSearchDialog owner2;

  MinSizePicker(FileSearchDialog searchDialog) {
    super(searchDialog);
    this.owner2 = searchDialog;
  }

  @Override
  public final void onSizePicked(long size, String text) {
    // -1 means no limit. A min above the current max swaps them: with max 1 MB, picking 5 MB gives
    // min 1 MB and max 5 MB.
    if (size == -1 || owner2.maxSize == -1 || size <= owner2.maxSize) {
      owner2.minSize = size;
      owner2.minSizeView.setText(text);
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_min", text);
      editor.commit();
    } else {
      owner2.minSize = owner2.maxSize;
      owner2.minSizeView.setText(owner2.maxSizeView.getText());
      owner2.maxSize = size;
      owner2.maxSizeView.setText(text);
      // Both bounds are saved as display text.
      SharedPreferences.Editor editor = Main.prefs.edit();
      editor.putString("size_min", owner2.minSizeView.getText().toString());
      editor.putString("size_max", text);
      editor.commit();
    }
  }
}
