/*
 * Lets the user choose a sort key and direction for the active file panel. The constructor copies
 * the panel's sortKey and sortDescending into four radio buttons and two checkboxes. onClick
 * enforces exclusivity by hand. OK writes the choice back to the panel, saves it under keys picked
 * by isSecondPane, and refreshes the panel.
 */
package app.apk;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class SortDialog implements View.OnClickListener {

  private LayoutDialog dialog;
  private FileBrowser browser;

  private View[] actionButtons = new View[2];
  /**
   * Radio i stands for sortKey i, both when reading in the constructor and when writing back on
   * OK.
   */
  private RadioButton[] sortRadios = new RadioButton[4];
  /**
   * Index 0 means descending and index 1 means ascending; onClick keeps exactly one of them
   * checked.
   */
  private CheckBox[] optionChecks = new CheckBox[2];

  public SortDialog() {
    browser = Main.currentPanel();
    dialog = new LayoutDialog(R.layout.file_sort);

    actionButtons[0] = dialog.findViewById(R.id.ok);
    actionButtons[0].setOnClickListener(this);
    actionButtons[1] = dialog.findViewById(R.id.cancel);
    actionButtons[1].setOnClickListener(this);

    optionChecks[0] = (CheckBox)dialog.findViewById(R.id.checkBox1);
    optionChecks[1] = (CheckBox)dialog.findViewById(R.id.checkBox2);

    ((TextView)dialog.findViewById(R.id.title)).setText(
        Main.leftActive ? R.string.leftWindow : R.string.rightWindow);

    final int[] radioIds = {R.id.radioButton1, R.id.radioButton2,
        R.id.radioButton3, R.id.radioButton4};
    sortRadios[0] = (RadioButton)dialog.findViewById(radioIds[0]);
    sortRadios[0].setOnClickListener(this);
    sortRadios[1] = (RadioButton)dialog.findViewById(radioIds[1]);
    sortRadios[1].setOnClickListener(this);
    sortRadios[2] = (RadioButton)dialog.findViewById(radioIds[2]);
    sortRadios[2].setOnClickListener(this);
    sortRadios[3] = (RadioButton)dialog.findViewById(radioIds[3]);
    sortRadios[3].setOnClickListener(this);

    optionChecks[0].setOnClickListener(this);
    optionChecks[1].setOnClickListener(this);

    // sortKey is used as an index here, so it must stay within 0..3 or this throws.
    sortRadios[browser.sortKey].setChecked(true);
    // Exactly one direction box starts checked, matching the panel's current flag.
    if (browser.sortDescending) optionChecks[0].setChecked(true);
    else optionChecks[1].setChecked(true);

    dialog.show();
  }

  @Override
  public final void onClick(View view) {
    if (view == actionButtons[0]) {
      dialog.dismiss();

      // If no radio is checked, sortKey keeps its previous value.
      if (sortRadios[0].isChecked()) browser.sortKey = 0;
      else if (sortRadios[1].isChecked()) browser.sortKey = 1;
      else if (sortRadios[2].isChecked()) browser.sortKey = 2;
      else if (sortRadios[3].isChecked()) browser.sortKey = 3;

      browser.sortDescending = optionChecks[0].isChecked();

      final SharedPreferences.Editor editor = Main.prefs.edit();
      // A second pane saves under "sort1" and "descending1"; otherwise the keys are "sort2" and
      // "descending2". Both keys use the same suffix so key and direction stay paired.
      editor.putInt(browser.isSecondPane ? "sort1" : "sort2",
          browser.sortKey);
      editor.putBoolean(browser.isSecondPane ? "descending1" : "descending2",
          browser.sortDescending);
      // commit writes synchronously, so the preferences are saved before the panel refreshes.
      editor.commit();

      browser.refresh();
    } else if (view == actionButtons[1]) {
      dialog.dismiss();
    } else if (view == sortRadios[0]) {
      // The radios are not in a group, so clicking one must clear the other three here.
      sortRadios[1].setChecked(false);
      sortRadios[2].setChecked(false);
      sortRadios[3].setChecked(false);
    } else if (view == sortRadios[1]) {
      sortRadios[0].setChecked(false);
      sortRadios[2].setChecked(false);
      sortRadios[3].setChecked(false);
    } else if (view == sortRadios[2]) {
      sortRadios[1].setChecked(false);
      sortRadios[0].setChecked(false);
      sortRadios[3].setChecked(false);
    } else if (view == sortRadios[3]) {
      sortRadios[1].setChecked(false);
      sortRadios[2].setChecked(false);
      sortRadios[0].setChecked(false);
    } else if (view == optionChecks[0]) {
      // Clicking a checked checkbox would uncheck it, so it is forced back on, which makes the two
      // boxes act as a radio pair.
      optionChecks[0].setChecked(true);
      optionChecks[1].setChecked(false);
    } else if (view == optionChecks[1]) {
      optionChecks[0].setChecked(false);
      optionChecks[1].setChecked(true);
    }
  }
}
