/*
 * Activity that shows source lines from the static sharedState beside editable translations. When
 * the source has sections (hasSource), the activity first lists the sections and loads one
 * section's lines on a tap; otherwise it loads all lines at once. sourceLines, workingLines,
 * resultLines and selected are parallel arrays indexed by unfiltered position, and every visible
 * position goes through mapPosition first. A tap edits a line, opens an ignored line read-only, or
 * changes the selection, depending on the mode; saving passes workingLines back to sharedState,
 * and online translation runs on a TranslateThread.
 */
package bin.editor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.List;

import app.apk.BottomBar;
import app.apk.ConfirmDialog;
import app.apk.LayoutDialog;
import app.apk.LoadingDialog;
import app.apk.BottomProgressDialog;
import app.apk.WaitForShowThread;

public class Trans extends BaseListActivity {

	/**
	 * Must be set through setSharedState before the activity starts; initialize, the handlers and
	 * destroy all read it, and destroy clears it and drops it.
	 */
	static ListSource sharedState;

	/**
	 * Static, so it outlives the activity; initialize sets it to true when the source has ignored
	 * lines, which selection then skips and which a tap opens read-only.
	 */
	static boolean filterEnabled = false;
	/**
	 * Starting state of the first check box in the online translation dialog.
	 */
	static boolean checkedByDefault = true;

	TransAdapter adapter;

	/**
	 * sourceLines keeps the loaded text and workingLines starts as a copy that holds the edits
	 * save sends; resultLines starts with null entries and gets a line's text when that line is
	 * edited here.
	 */
	String[] sourceLines, resultLines, workingLines;
	/**
	 * One mark per unfiltered index; replaced by a new all-false array each time select mode is
	 * entered.
	 */
	boolean[] selected;
	View container;
	BottomBar bottomBar;
	/**
	 * viewOnly means the section list is shown instead of lines; rangeMode waits for the two taps
	 * of a range; modified triggers the save prompt on exit.
	 */
	boolean viewOnly, rangeMode, modified = false, selectMode = false;

	/**
	 * Visible position of the first range tap, or -1 before that tap.
	 */
	private int anchorPosition;

	/**
	 * Unfiltered index (as Integer) of each visible row while filterActive is true.
	 */
	List positionMap = new ArrayList();
	String filterText = "";
	boolean filterActive = false, filterInverted = false;
	boolean needsRefresh = false;

	// Maps a visible list position to its index in the unfiltered arrays
	int mapPosition(int i) {
		// For example, with positionMap [3, 7], visible row 1 is index 7; without a filter the
		// position is returned unchanged.
		return filterActive ? ((Integer) positionMap.get(i)).intValue() : i;
	}

	void translateOnline(List list, int source, int target, int provider) {
		BottomProgressDialog dialog = new BottomProgressDialog(this);
		int size = list.size();
		TranslateProgressHandler handler = new TranslateProgressHandler(this,
				dialog, size, list);
		// The first message is "<count>/0", e.g. "5/0" for five lines; TranslateProgressHandler
		// gets the same count and list.
		dialog.updateMessage(new StringBuilder(String.valueOf(size))
				.append("/0").toString());
		needsRefresh = false;
		TranslateCallback callback = new TranslateCallback(this);
		new TranslateThread(this, list, handler, source, target, provider,
				callback).start();
	}

	public static void setSharedState(ListSource l) {
		sharedState = l;
	}

	/**
	 * In range mode the first tap selects its row and becomes the anchor, and the second tap
	 * selects every row between both taps inclusive, skipping ignored lines, then ends range mode;
	 * e.g. anchor 2 and tap 5 mark rows 2 to 5. Otherwise the tap toggles the row.
	 */
	private void selectItem(int i) {
		boolean b = false;
		if (rangeMode) {
			if (anchorPosition != -1) {
				for (int k = Math.min(i, anchorPosition),
						l = Math.max(i, anchorPosition); k <= l; k++)
					if (!filterEnabled
							|| sharedState.ignored.indexOf(sourceLines[mapPosition(k)]) == -1)
						selected[mapPosition(k)] = true;
				rangeMode = false;
				bottomBar.setRangeButtonVisibility(View.VISIBLE);
			} else {
				selected[mapPosition(i)] = true;
				anchorPosition = i;
			}
		} else {
			selected[mapPosition(i)] = !selected[mapPosition(i)];
			if (!selected[mapPosition(i)]) {
				// Leave select mode once nothing is selected any more
				boolean bool = true;
				// Only visible, non-ignored rows count, so marks on rows hidden by the filter do
				// not keep select mode on.
				for (int k = 0, l = adapter.getCount(); k != l; k++) {
					int n = mapPosition(k);
					if (filterEnabled
							&& sharedState.ignored.indexOf(sourceLines[n]) != -1)
						continue;
					if (selected[n]) {
						bool = false;
						break;
					}
				}
				if (bool) {
					selectMode = b;
					rangeMode = b;
					bottomBar.setSelectButtonsVisibility(View.VISIBLE);
					bottomBar.setRangeButtonVisibility(View.VISIBLE);
				}
			}
		}
		refreshVisibleItems();
	}

	/**
	 * Hands workingLines to sharedState.saveItems; the SaveItemsCallback wraps a SaveAction that
	 * carries b.
	 */
	void saveTranslations(boolean b) {
		SaveAction action = new SaveAction(this, b);
		sharedState.saveItems(workingLines, new SaveItemsCallback(this, action));
	}

	private void showSaveDialog() {
		new ConfirmDialog(this).show(getString(R.string.prompt),
				getString(R.string.is_save), R.string.save, R.string.nosvae,
				new SaveConfirmListener(this));
	}

	/**
	 * Recolors only the rows on screen; ListView children are numbered from the first visible row,
	 * hence getChildAt(i1 - k). Ignored rows keep their colors, and 0 sets a transparent
	 * background.
	 */
	private void refreshVisibleItems() {
		ListView view = getListView();
		int k = view.getFirstVisiblePosition(), l = view
				.getLastVisiblePosition();
		for (int i1 = k; i1 <= l; i1++) {
			if (!filterEnabled
					|| sharedState.ignored.indexOf(sourceLines[mapPosition(i1)]) == -1) {
				View view1 = view.getChildAt(i1 - k);
				View textView2 = view1.findViewById(R.id.textView2);
				View textView3 = view1.findViewById(R.id.textView3);
				if (selectMode && selected[mapPosition(i1)]) {
					textView2.setBackgroundColor(getResources().getColor(
							R.color.trans_mark));
					textView3.setBackgroundColor(getResources().getColor(
							R.color.trans_mark));
				} else {
					textView2.setBackgroundColor(0);
					textView3.setBackgroundColor(0);
				}
			}
		}
	}

	/**
	 * Enters select mode if it is off, which allocates a new selected array before range or bulk
	 * selection writes to it.
	 */
	private void resetRangeState() {
		if (!selectMode)
			toggleSelectMode();
	}

	/**
	 * Drops the arrays and clears sharedState, so a later Trans needs setSharedState again.
	 */
	@Override
	public final void destroy() {
		super.destroy();
		workingLines = null;
		resultLines = null;
		sourceLines = null;
		selected = null;
		sharedState.clear();
		sharedState = null;
	}

	@Override
	public final void initialize(Bundle b) {
		super.initialize(b);
		// If Main.created is false the process is killed and nothing is set up.
		if (!Main.created)
			android.os.Process.killProcess(android.os.Process.myPid());
		else {
			sharedState.activity = this;
			setContentView(R.layout.act_trans);
			bottomBar = new BottomBar(this);
			// viewOnly takes hasSource: without sections all lines load now; with sections the
			// editing container and bottom bar stay hidden until a section is picked.
			if (!(viewOnly = sharedState.hasSource)) {
				List vector = new ArrayList();
				sharedState.fillList(vector);
				filterEnabled = sharedState.ignored.size() != 0;
				sourceLines = new String[vector.size()];
				resultLines = new String[vector.size()];
				workingLines = new String[vector.size()];
				selected = new boolean[sourceLines.length];
				// Source and working copies start equal, and resultLines keeps null entries.
				for (int i = 0; i < sourceLines.length; i++)
					sourceLines[i] = workingLines[i] = (String) vector.get(i);
			} else {
				container = findViewById(R.id.linearLayout1);
				container.setVisibility(View.INVISIBLE);
				bottomBar.setBarVisibility(View.INVISIBLE);
			}
			((TextView) findViewById(R.id.title))
					.setText(R.string.translation_model);
			getListView().setFastScrollEnabled(true);
			adapter = new TransAdapter(this);
			setListAdapter(adapter);
		}
	}

	@Override
	public final void onItemSelected(ListView l, int pos) {
		if (viewOnly) {
			List localVector = new ArrayList();
			// Picking a section loads its lines and switches to editing with the filter, select
			// and range modes and modified flag reset.
			sharedState.fillList(localVector, sharedState.getSection(pos));
			sourceLines = new String[localVector.size()];
			resultLines = new String[localVector.size()];
			workingLines = new String[localVector.size()];
			selected = new boolean[sourceLines.length];
			for (int k = 0; k < sourceLines.length; k++)
				sourceLines[k] = workingLines[k] = (String) localVector
						.get(k);
			container.setVisibility(View.VISIBLE);
			bottomBar.setBarVisibility(View.VISIBLE);
			viewOnly = false;
			modified = false;
			selectMode = rangeMode = false;
			bottomBar.setSelectButtonsVisibility(View.VISIBLE);
			bottomBar.setRangeButtonVisibility(View.VISIBLE);
			filterActive = false;
			positionMap.clear();
			filterText = "";
			adapter.notifyDataSetChanged();
		} else if (filterEnabled
				&& sharedState.ignored
						.indexOf(sourceLines[mapPosition(pos)]) != -1) {
			// The ignored line's position in ignored selects its value, which opens in ViewXmlSrc
			// with no save option.
			ViewXmlSrc.sourceText = sharedState.getValue(sharedState.ignored
					.indexOf(sourceLines[mapPosition(pos)]));
			ViewXmlSrc.canSave = false;
			startActivity(new Intent(this, ViewXmlSrc.class));
		} else if (selectMode)
			selectItem(pos);
		else {
			// i is the unfiltered index; it is used for every array and for getItem, whose
			// non-null result becomes the dialog title.
			final int i = mapPosition(pos);
			final LayoutDialog dialog = new LayoutDialog(this,
					R.layout.trans_string_editor, true);
			final EditText editText = (EditText) dialog
					.findViewById(R.id.editText1);
			editText.setText(workingLines[i]);
			editText.setSelection(0, editText.length());
			((EditText) dialog.findViewById(R.id.editText2))
					.setText(sourceLines[i]);
			String str = sharedState.getItem(i);
			if (str != null)
				((TextView) dialog.findViewById(R.id.title))
						.setText(str);
			View okButton = dialog.findViewById(R.id.ok), cancelButton = dialog
					.findViewById(R.id.cancel);
			// One listener serves both buttons and tells them apart by comparing the clicked view
			// with okButton.
			EditClickListener listener = new EditClickListener(this, okButton, i,
					editText, dialog);
			okButton.setOnClickListener(listener);
			cancelButton.setOnClickListener(listener);
			dialog.show();
			// The focus and keyboard request goes through a WaitForShowThread that holds the
			// dialog.
			new WaitForShowThread(dialog, new FocusHandler(this, editText))
					.start();
		}
	}

	@Override
	public final boolean handleKeyDown(int keyCode, KeyEvent event) {
		// back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With unsaved edits the save prompt appears; otherwise an open section closes back to
			// the section list and its arrays are dropped; otherwise the activity finishes. The
			// exit menu item makes the same choice.
			if (modified)
				showSaveDialog();
			else if (!viewOnly && sharedState.hasSource) {
				container.setVisibility(View.INVISIBLE);
				bottomBar.setBarVisibility(View.INVISIBLE);
				resultLines = sourceLines = workingLines = null;
				selected = null;
				viewOnly = true;
				modified = false;
				adapter.notifyDataSetChanged();
			} else
				finish();
			return true;
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	public final boolean prepareOptions(Menu menu) {
		menu.clear();
		// Save and filter only apply while lines are loaded.
		if (!viewOnly) {
			menu.add(0, R.string.save, 0, R.string.save);
			menu.add(0, R.string.filtrate, 0, R.string.filtrate);
		}
		menu.add(0, R.string.exit, 0, R.string.exit);
		return super.prepareOptions(menu);
	}

	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.save:
			saveTranslations(false);
			break;
		case R.string.exit:
			if (modified)
				showSaveDialog();
			else if (!viewOnly && sharedState.hasSource) {
				container.setVisibility(View.INVISIBLE);
				bottomBar.setBarVisibility(View.INVISIBLE);
				workingLines = this.resultLines = sourceLines = null;
				selected = null;
				viewOnly = true;
				modified = false;
				adapter.notifyDataSetChanged();
			} else
				finish();
			break;
		case R.string.filtrate:
			final LayoutDialog dialog = new LayoutDialog(this,
					R.layout.list_filter_editor, true);
			final EditText editText = (EditText) dialog
					.findViewById(R.id.editText1);
			final RadioButton radio0 = (RadioButton) dialog
					.findViewById(R.id.radio0), radio1 = (RadioButton) dialog
					.findViewById(R.id.radio1);
			// The dialog opens with the current filter text and direction; FilterClickListener
			// gets radio1 to read whether the filter is inverted.
			radio0.setChecked(!filterInverted);
			radio1.setChecked(filterInverted);
			editText.setText(filterText);
			View okButton = dialog.findViewById(R.id.ok), cancelButton = dialog
					.findViewById(R.id.cancel);
			FilterClickListener listener = new FilterClickListener(this, okButton,
					editText, radio1, dialog);
			okButton.setOnClickListener(listener);
			cancelButton.setOnClickListener(listener);
			dialog.show();
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		LoadingDialog dialog = new LoadingDialog(this);
		switch (id) {
		// Only id 1 gets the saving title; any other id gets an untitled loading dialog.
		case 1:
			dialog.setTitle(R.string.saving);
		}
		return dialog;
	}

	/**
	 * Turning range mode on first enters select mode and resets the anchor to -1, so the next tap
	 * sets it; the range button stays hidden until the range ends.
	 */
	public final void toggleRangeMode() {
		if (rangeMode) {
			rangeMode = false;
			bottomBar.setRangeButtonVisibility(View.VISIBLE);
		} else {
			resetRangeState();
			rangeMode = true;
			anchorPosition = -1;
			bottomBar.setRangeButtonVisibility(View.INVISIBLE);
		}
	}

	public final void toggleSelectMode() {
		// Leaving keeps the marks but repaints the rows unhighlighted, because refreshVisibleItems
		// only highlights in select mode. Entering allocates a new array sized to sourceLines, so
		// sourceLines must be loaded first.
		if (selectMode) {
			bottomBar.setSelectButtonsVisibility(View.VISIBLE);
			bottomBar.setRangeButtonVisibility(View.VISIBLE);
			selectMode = false;
		} else {
			bottomBar.setSelectButtonsVisibility(View.INVISIBLE);
			selected = new boolean[sourceLines.length];
			selectMode = true;
		}
		refreshVisibleItems();
	}

	public final void invertSelection() {
		resetRangeState();
		// i counts rows that are selected after the flip; if none are, as when all three of three
		// rows were selected, select and range modes end.
		int i = 0;
		for (int j = 0, k = adapter.getCount(); j != k; j++) {
			int n = mapPosition(j);
			if (filterEnabled
					&& sharedState.ignored.indexOf(sourceLines[n]) != -1)
				continue;
			selected[n] = !selected[n];
			if (selected[n])
				i++;
		}
		if (i == 0) {
			selectMode = false;
			rangeMode = false;
			bottomBar.setSelectButtonsVisibility(View.VISIBLE);
			bottomBar.setRangeButtonVisibility(View.VISIBLE);
		}
		refreshVisibleItems();
	}

	/**
	 * Marks every visible row except ignored ones; rows hidden by the filter keep their earlier
	 * marks.
	 */
	public final void selectAll() {
		resetRangeState();
		for (int i = 0, j = adapter.getCount(); i != j; i++) {
			int k = mapPosition(i);
			if (filterEnabled
					&& sharedState.ignored.indexOf(sourceLines[k]) != -1)
				continue;
			selected[k] = true;
		}
		refreshVisibleItems();
	}

	/**
	 * The source list has an extra auto entry first, so the two language lists share their order
	 * but not their positions. Saved choices come from the prefs keys trans_s, trans_t and
	 * trans_p, defaulting to 0. The second check box only shows in select mode, and
	 * OnlineClickListener reads the spinners and check boxes when OK is tapped.
	 */
	public final void showOnlineDialog() {
		LayoutDialog dialog = new LayoutDialog(this, R.layout.trans_online);
		final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1),
				spinner2 = (Spinner) dialog.findViewById(R.id.spinner2),
				spinner3 = (Spinner) dialog.findViewById(R.id.spinner3);
		final CheckBox checkBox1 = (CheckBox) dialog
				.findViewById(R.id.checkBox1), checkBox2 = (CheckBox) dialog
				.findViewById(R.id.checkBox2);
		String[] items1 = new String[4];
		items1[0] = getString(R.string.auto);
		items1[1] = getString(R.string.zh);
		items1[2] = getString(R.string.en);
		items1[3] = getString(R.string.ru);
		String[] items2 = new String[3];
		items2[0] = getString(R.string.zh);
		items2[1] = getString(R.string.en);
		items2[2] = getString(R.string.ru);
		String[] items3 = new String[2];
		items3[0] = getString(R.string.baidu_translate);
		items3[1] = getString(R.string.google_translate);
		ArrayAdapter array1 = new ArrayAdapter(this, R.layout.spinner_item,
				items1);
		array1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter array2 = new ArrayAdapter(this, R.layout.spinner_item,
				items2);
		array2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter array3 = new ArrayAdapter(this, R.layout.spinner_item,
				items3);
		array3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(array1);
		spinner2.setAdapter(array2);
		spinner3.setAdapter(array3);
		spinner1.setSelection(Main.prefs.getInt("trans_s", 0));
		spinner2.setSelection(Main.prefs.getInt("trans_t", 0));
		spinner3.setSelection(Main.prefs.getInt("trans_p", 0));
		checkBox1.setChecked(checkedByDefault);
		if (!selectMode)
			checkBox2.setVisibility(View.GONE);
		dialog.findViewById(R.id.ok).setOnClickListener(
				new OnlineClickListener(this, spinner1, spinner2, spinner3,
						dialog, checkBox1, checkBox2));
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new CancelClickListener(this, dialog));
		dialog.show();
	}
}
