/*
 * Builds the menu dialog once and sends each tap on an item to a file-panel action, a dialog or an
 * activity, then closes the menu. The tool item opens a choice dialog whose picks come back
 * through onItemClick. That method either starts the remote task or launches the text comparison
 * activity with two selected files. Pressing the menu key while the menu is shown dismisses it.
 */
package app.apk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;
import bin.editor.MtPreferences;
import bin.editor.TextContrast;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;

public final class MenuDialog implements DialogInterface.OnKeyListener,
		View.OnClickListener, ItemMenuCallback {
	/**
	 * onClick identifies the tapped view by its index in this array, so the order here decides
	 * which branch each item runs. Adding an item needs both an id here and a matching index
	 * branch in onClick.
	 */
	private int[] menuIds = new int[] { R.id.menu_remount, R.id.menu_new,
			R.id.menu_refresh, R.id.menu_sort, R.id.menu_tool,
			R.id.menu_search, R.id.menu_settings, R.id.menu_about,
			R.id.menu_exit, R.id.menu_sethome, R.id.menu_add };

	private View[] menuViews = new View[menuIds.length];
	private LayoutDialog dialog;
	private ChoiceDialog ch;

	public MenuDialog() {
		dialog = new LayoutDialog(R.layout.menu);
		// Every id must exist in R.layout.menu; otherwise findViewById returns null and
		// setOnClickListener throws.
		for (int i = 0; i < menuIds.length; i++) {
			menuViews[i] = dialog.findViewById(menuIds[i]);
			menuViews[i].setOnClickListener(this);
		}
		dialog.setOnKeyListener(this);
		
		ch = new ChoiceDialog(Main.instance, R.style.dialog);
		ch.setTitle(R.string.tool);
		ch.setItems(new int[] {R.string.remote, R.string.text_contrast});
		ch.setCallback(this);
	}

	static void copyToClipboard(String s) {
		((ClipboardManager) Main.instance.getSystemService("clipboard")).setText(s.trim());
		Main.toastShort(R.string.copyToClipboard);
	}

	public final void show() {
		dialog.show();
	}

	public final void toggle() {
		if (dialog.isShowing())
			dialog.dismiss();
		else
			dialog.show();
	}

	@Override
	public final void onItemClick(int pos, int callbackAction) {
		switch (callbackAction) {
		case R.string.remote:
			TaskRunner.initialize();
			TaskRunner.instance.execute();
			break;
		case R.string.text_contrast:
			// Both panels add their selected paths to one list. The comparison runs only when
			// exactly two paths are collected in total, for example one from each panel or two
			// from one panel. One or three paths show the tip instead.
			ArrayList<String> selected = new ArrayList<String>(2);

			Main.leftPanel.collectSelected(selected);
			Main.rightPanel.collectSelected(selected);
			if (selected.size() != 2) {
				Main.showMessage(R.string.tip,
						Main.getResString(R.string.text_contrast_tip));
			} else {
				// The two files reach the comparison activity through static fields of
				// TextContrast, so they must be set before startActivity.
				TextContrast.firstFile = new File((String) selected.get(0));
				TextContrast.secondFile = new File((String) selected.get(1));
				Intent intent = new Intent();
				intent.setClass(Main.instance, TextContrast.class);
				Main.instance.startActivity(intent);
			}

			selected.clear();
			break;
		}
	}

	@Override
	public final void onClick(View v) {
		if (v == menuViews[0]) {
			FileBrowser browser = Main.currentPanel();
			// setWritable is asked for the opposite of the panel's current writable flag. On
			// failure the flag is unchanged, so a read-only panel shows remount_rw_f. On success
			// the toast reads the flag after refreshHomeState.
			if (FileUtils.setWritable(browser.rootPath, !browser.writable)) {
				browser.refreshHomeState();
				browser.updateButtons();
				Main.inactivePanel().refreshHomeState();
				Main.toastShort(browser.writable ? R.string.remount_rw_s : R.string.remount_ro_s);
			} else {
				Main.toastLong(browser.writable ? R.string.remount_ro_f : R.string.remount_rw_f);
			}
		} else if (v == menuViews[1]) {
			new NewFileDialog();
		} else if (v == menuViews[2]) {
			Main.currentPanel().reload();
		} else if (v == menuViews[3]) {
			new SortDialog();
		} else if (v == menuViews[4]) {
			ch.setItems(new int[] {R.string.remote, R.string.text_contrast});
			ch.show();
		} else if (v == menuViews[5]) {
			new FileSearchDialog(Main.currentPanel().path);
		} else if (v == menuViews[6]) {
			Intent intent = new Intent();
			intent.setClass(Main.instance, MtPreferences.class);
			Main.instance.startActivityForResult(intent, 0);
		} else if (v == menuViews[7]) {
			LayoutDialog dialog = new LayoutDialog(R.layout.dg_about);
			TextView texr = (TextView) dialog.findViewById(R.id.msg);
			texr.setText("beta 15.08.15");
			AboutClickListener listener = new AboutClickListener(this, dialog);
			dialog.findViewById(R.id.qq).setOnClickListener(listener);
			dialog.findViewById(R.id.qun).setOnClickListener(listener);
			TextView bbs = (TextView) dialog.findViewById(R.id.bbs);
			bbs.getPaint().setFlags(8); // 设置下划线
			bbs.setOnClickListener(listener);
			dialog.findViewById(R.id.textView1).setOnClickListener(listener);
			dialog.findViewById(R.id.ok).setOnClickListener(listener);
			dialog.show();
		} else if (v == menuViews[8]) {
			// Both panel paths are stored under last1 and last2 with commit, which writes
			// synchronously, so they are saved before the process is ended.
			RootCheck.close();
			SharedPreferences.Editor pref = Main.prefs.edit();
			pref.putString("last1", Main.leftPanel.path);
			pref.putString("last2", Main.rightPanel.path);
			pref.commit();
			pref.commit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else if (v == menuViews[9]) {
			Main.currentPanel().saveHome();
			Main.toastShort(R.string.sethome_ok);
		} else if (v == menuViews[10]) {
			// new File(...).getPath() normalizes the path string, for example dropping a trailing
			// separator, so bookmarks always receive one spelling of a folder.
			if (Main.bookmarks.add(new File(Main.currentPanel().path).getPath())) {
				Main.toastShort(R.string.addbookmark_s);
			} else {
				Main.toastShort(R.string.addbookmark_e);
			}
		}
		// Runs after every branch that returns, so choosing any item closes the menu. Dialogs
		// opened above are separate and stay visible.
		dialog.dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down of the menu key is consumed. Other keys, including back, return false
		// and fall through to the dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.dialog.dismiss();
			return true;
		}
		return false;
	}

}
