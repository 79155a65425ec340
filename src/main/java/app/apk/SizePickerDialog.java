/*
 * Base dialog for choosing a size bound; subclasses receive the chosen byte count and its display
 * text through onSizePicked. All preset buttons share one ValueClickListener. OK and Cancel share
 * one SizeInputListener, which is given the OK button, the unit radio group and this dialog, so
 * one listener receives clicks from both buttons.
 */
package app.apk;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.yuewen.mt.R;

abstract class SizePickerDialog {

  final FileSearchDialog owner;
  EditText sizeInput;
  LayoutDialog dialog;

  public SizePickerDialog(FileSearchDialog parent) {
    owner = parent;
    dialog = new LayoutDialog(R.layout.file_size_picker);

    final int[] sizeButtonIds = new int[]{
        R.id.size_100kb,
        R.id.size_256kb,
        R.id.size_512kb,
        R.id.size_1mb,
        R.id.size_2mb,
        R.id.size_3mb,
        R.id.size_5mb,
        R.id.size_10mb,
        R.id.size_20mb,
        R.id.size_50mb,
        R.id.size_100mb,
        R.id.size_200mb,
        R.id.size_300mb,
        R.id.size_500mb,
        R.id.size_1gb,
        R.id.size_2gb,
        R.id.size_wxz
    };

    final ValueClickListener valueListener = new ValueClickListener(this);
    // Every id in the array must exist in the layout, or findViewById returns null and this line
    // throws.
    for (int id : sizeButtonIds) {
      dialog.findViewById(id).setOnClickListener(valueListener);
    }

    RadioGroup unitRadios = (RadioGroup)dialog.findViewById(R.id.radioGroup1);
    sizeInput = (EditText)dialog.findViewById(R.id.editText1);

    View okButton = dialog.findViewById(R.id.ok);
    SizeInputListener inputListener = new SizeInputListener(this, okButton,
        unitRadios);
    dialog.findViewById(R.id.cancel).setOnClickListener(inputListener);
    okButton.setOnClickListener(inputListener);
  }

  /**
   * The subclasses treat -1 as no bound and save the display text to preferences.
   */
  public abstract void onSizePicked(long sizeInBytes, String displayText);
}
