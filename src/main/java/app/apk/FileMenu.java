/*
 * Builds and drives a context popup for items in a two-panel file browser: single local files or
 * selections of them, ArchiveEntry items, and RarEntry items. Each show method stores the
 * selection in exactly one of six fields, enables or greys out the action buttons, and picks
 * actionMode from the inactive panel's listMode. onClick then dispatches on actionMode and the
 * tapped button, usually checking panel writability before opening a confirm dialog, another
 * dialog or a task. Long presses on copy and move store names in a static clipboard that every
 * instance shares, and pasteFiles later copies or moves them into the current panel.
 */
package app.apk;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked warnings come from the raw ArrayList and List selection fields, which are cast to
 * their element types only where they are iterated.
 */
@SuppressWarnings("unchecked")
public final class FileMenu implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Static, so the clipboard outlives any one menu and is shared by every FileMenu. onLongClick
	 * sets it together with clipboardPaths, and pasteFiles reads it. It holds the panel path that
	 * the names were taken from.
	 */
	private static String clipboardSource = null;
	/**
	 * Item names relative to clipboardSource, as returned by getSelectedPaths, not absolute paths.
	 */
	private static String[] clipboardPaths = null;

	/** Int value: 0 - nothing; 1 - copy mode; 2 - move mode */
	private static int clipboardMode = 0;

	/** Int value: 0, 1 - local files; 2, 3 - archive files; 4 - archive entries */
	private int actionMode;
	/**
	 * Popup inflated from file_menu. Every view below is looked up inside it; each show method
	 * shows it last, and most actions dismiss it.
	 */
	private ContextPopup contextPopup;
	private ImageView iconView;
	private TextView titleView;
	/**
	 * Indexed in the order of btnId in the constructor. A button is disabled through
	 * setClickable(false), and onClick ignores views that are not clickable.
	 */
	private View[] actionButtons;

	/**
	 * True only while showLocalFileMenu holds a single local item whose name ends in .zip, .apk,
	 * .jar or .rar; it switches button 7 from compressing to uncompressing.
	 */
	private boolean archiveMode;

	/**
	 * Labels pair with buttons by index: label 6 with button 0, 0 with 1, 8 with 2, 1 with 3, 2
	 * with 4, 3 with 5, 4 with 6, 5 with 7 and 7 with 8. A disabled button gets its label greyed
	 * with 0xff999999, an enabled one gets the dgtextc colour.
	 */
	private TextView[] infoLabels;

	public FileMenu() {

		// The sizes match the 11 button ids and 9 label ids below, and the loops rely on these
		// fixed counts.
		this.actionButtons = new View[11];
		this.infoLabels = new TextView[9];

		contextPopup = new ContextPopup(R.layout.file_menu);

		// This order fixes what each actionButtons index means throughout; for example index 9
		// adds bookmarks and index 10 sends files.
		int[] btnId = { R.id.menu_copy, R.id.menu_move, R.id.menu_delete,
				R.id.menu_rename, R.id.menu_open, R.id.menu_link,
				R.id.menu_permissions, R.id.menu_zip, R.id.menu_properties,
				R.id.menu_add, R.id.menu_send };

		titleView = (TextView) contextPopup.findViewById(R.id.pop_title);
		// Tapping the title copies the shown name to the clipboard in onClick.
		titleView.setOnClickListener(this);

		for (int i = 0; i < 11; i++) {
			actionButtons[i] = contextPopup.findViewById(btnId[i]);
			actionButtons[i].setOnClickListener(this);
		}

		// Only copy, move, delete and open react to long presses. onLongClick turns them into
		// clipboard copy, clipboard move, clipboard clear and paste.
		actionButtons[0].setOnLongClickListener(this);
		actionButtons[1].setOnLongClickListener(this);
		actionButtons[2].setOnLongClickListener(this);
		actionButtons[4].setOnLongClickListener(this);

		// The id order is not numeric; it sets which label pairs with which button, as listed at
		// infoLabels.
		int[] tvId = { R.id.textView8, R.id.textView1, R.id.textView2,
				R.id.textView3, R.id.textView5, R.id.textView4, R.id.textView7,
				R.id.textView6, R.id.textView9 };

		for (int i = 0; i < 9; i++) {
			infoLabels[i] = (TextView) contextPopup.findViewById(tvId[i]);
		}

		// The icon shows a zip or unzip drawable, swapped by setArchiveMode.
		iconView = (ImageView) contextPopup.findViewById(R.id.imageView1);
	}

	/** Names of the chosen archive entries, directories ending with a slash. */
	static List getArchiveEntryNames(FileMenu menu) {
		// A single archiveEntry takes precedence; otherwise archiveEntries is read, so one of the
		// two must be set, as showArchiveEntryMenu or showMultiMenu leave them. For example, a
		// directory entry named lib yields lib/, while a file a.txt stays a.txt.
		List l = new ArrayList();
		if (menu.archiveEntry != null) {
			l.add(menu.archiveEntry.isDirectory() ? menu.archiveEntry
					.getName() + "/" : menu.archiveEntry.getName());
		} else {
			for (RarEntry a : (ArrayList<RarEntry>) menu.archiveEntries) {
				l.add(a.isDirectory() ? a.getName() + "/" : a.getName());
			}
		}

		return l;
	}

	/**
	 * The text is trimmed before it reaches the system clipboard, and a short toast then confirms
	 * the copy.
	 */
	private static void copyToClipboard(String data) {
		ClipboardManager bbrd = (ClipboardManager) Main.instance
				.getSystemService(Context.CLIPBOARD_SERVICE);
		bbrd.setText(data.trim());
		Main.toastShort(R.string.copyToClipboard);
	}

	/**
	 * Only label 5 and the icon change here; the calling show method decides whether button 7 is
	 * clickable.
	 */
	private void setArchiveMode(boolean archiveMode) {
		this.archiveMode = archiveMode;

		if (archiveMode) {
			infoLabels[5].setText(R.string.uncompress);
			iconView.setImageResource(R.drawable.menu_unzip);
		} else {
			infoLabels[5].setText(R.string.compression);
			iconView.setImageResource(R.drawable.menu_zip);
		}
	}

	/**
	 * Selection state. Every show method nulls five of these six fields and sets one, so the
	 * non-null field tells onClick and the getters what kind of selection the popup is for.
	 * selectedItem and selectedItems hold local FileItems, selectedFile and selectedFiles hold
	 * ArchiveEntry objects, and archiveEntry and archiveEntries hold RarEntry objects.
	 */
	private ArrayList selectedFiles;
	private ArrayList selectedItems;
	private ArchiveEntry selectedFile;
	private FileItem selectedItem;
	RarEntry archiveEntry;
	ArrayList archiveEntries;

	/**
	 * Names of the chosen ArchiveEntry items, taken from selectedFile if set and otherwise from
	 * selectedFiles. It therefore belongs to menus opened by showFileMenu or showFileListMenu, and
	 * the mode-3 branch of button 0 uses it.
	 */
	final List getSelectedNames() {
		List l = new ArrayList();
		if (selectedFile != null) {
			l.add(selectedFile.getName());
		} else {
			for (ArchiveEntry a : (ArrayList<ArchiveEntry>) selectedFiles) {
				l.add(a.getName());
			}
		}

		return l;
	}

	/**
	 * Despite the name, this returns item names only (FileItem.name) without their directory, so
	 * callers pair the result with current.path. A single selectedItem gives a one-element array;
	 * otherwise selectedItems is read in order, so a local menu must be open.
	 */
	final String[] getSelectedPaths() {
		String[] result;

		if (selectedItem == null) {
			result = new String[selectedItems.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ((FileItem) selectedItems.get(i)).name;
			}
		} else {
			result = new String[] { selectedItem.name };
		}

		return result;
	}

	/**
	 * Pastes the static clipboard into the current panel. Nothing happens when clipboardMode is 0
	 * or when the current panel is the folder the names came from, and in that case the popup
	 * stays open.
	 */
	public final void pasteFiles() {
		FileBrowser panel = Main.currentPanel();
		// Copy mode leaves the clipboard filled, so the same names can be pasted into several
		// folders.
		if (clipboardMode == 1) {
			// The unbraced if/else below is one statement, so the writability check only runs when
			// the target is a different folder.
			if (!panel.path.equals(clipboardSource))
				if (!panel.writable) {
					contextPopup.dismiss();
					Main.showMessage(R.string.tip, String.format(Main
							.getResString(R.string.fileSystemIsRo),
							panel.path));
				} else {
					contextPopup.dismiss();
					new FileCopier(clipboardPaths, clipboardSource, panel.path,
							true);
				}
		} else if (clipboardMode == 2) {
			if (!panel.path.equals(clipboardSource)) {
				if (!panel.writable) {
					contextPopup.dismiss();
					Main.showMessage(R.string.tip, String.format(Main
							.getResString(R.string.fileSystemIsRo),
							panel.path));
				} else {
					// Move mode resets the clipboard around starting FileMover, so one move is
					// started per clipboard fill. The mover receives the path array before the
					// static reference is nulled.
					clipboardMode = 0;
					contextPopup.dismiss();
					new FileMover(clipboardPaths, clipboardSource, panel.path,
							true);
					clipboardSource = null;
					clipboardPaths = null;
				}
			}
		}
	}

	/**
	 * Menu for several RarEntry items. Every action except button 0 is disabled, and button 0
	 * extracts only when the inactive panel's listMode is 0. The title is the count followed by
	 * the filesize string; for example, 3 entries give 3 plus that text.
	 */
	public final void showMultiMenu(ArrayList entries) {
		this.archiveEntries = entries;
		this.selectedFiles = null;
		this.selectedFile = null;
		this.selectedItem = null;
		this.selectedItems = null;
		this.archiveEntry = null;

		titleView.setText(entries.size() + Main.getResString(R.string.filesize));

		// Bookmark and send apply only to local files, so they are hidden rather than greyed.
		actionButtons[9].setVisibility(View.INVISIBLE);
		actionButtons[10].setVisibility(View.INVISIBLE);

		actionButtons[1].setClickable(false);
		infoLabels[0].setTextColor(0xff999999);

		actionButtons[5].setClickable(false);
		infoLabels[3].setTextColor(0xff999999);

		actionButtons[6].setClickable(false);
		infoLabels[4].setTextColor(0xff999999);

		actionButtons[7].setClickable(false);
		infoLabels[5].setTextColor(0xff999999);

		actionButtons[2].setClickable(false);
		infoLabels[8].setTextColor(0xff999999);

		actionButtons[3].setClickable(false);
		infoLabels[1].setTextColor(0xff999999);

		actionButtons[8].setClickable(false);
		infoLabels[7].setTextColor(0xff999999);

		actionButtons[4].setClickable(false);
		infoLabels[2].setTextColor(0xff999999);

		// This is the listMode of the inactive panel, which copy, move and extract use as their
		// destination. A value other than 0, 1 or 2 matches no case, so actionMode and button 0
		// keep whatever the previous show call set.
		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			// Mode 4 routes taps to the RarEntry branch of onClick, where UncompressItem runs
			// while archiveEntries is still set.
			actionMode = 4;
			infoLabels[6].setText(R.string.uncompress);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1:
		case 2: {
			actionMode = 4;
			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		// Resets label 5 and the icon, which an earlier showLocalFileMenu may have switched to
		// uncompress.
		setArchiveMode(false);

		contextPopup.show();
	}

	/**
	 * Menu for one ArchiveEntry. Open, rename, properties and delete are enabled; move, link,
	 * permissions and compress are not.
	 */
	public final void showFileMenu(ArchiveEntry item) {
		this.selectedFile = item;
		this.selectedFiles = null;
		this.selectedItem = null;
		this.selectedItems = null;
		this.archiveEntry = null;
		this.archiveEntries = null;

		// ArchiveReader.getName turns the entry's full name into the title, and the same call is
		// used when the title is copied.
		titleView.setText(ArchiveReader.getName(item.getName()));

		actionButtons[9].setVisibility(View.INVISIBLE);
		actionButtons[10].setVisibility(View.INVISIBLE);

		actionButtons[4].setClickable(true);
		infoLabels[2].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[1].setClickable(false);
		infoLabels[0].setTextColor(0xff999999);

		actionButtons[5].setClickable(false);
		infoLabels[3].setTextColor(0xff999999);

		actionButtons[6].setClickable(false);
		infoLabels[4].setTextColor(0xff999999);

		actionButtons[7].setClickable(false);
		infoLabels[5].setTextColor(0xff999999);

		actionButtons[3].setClickable(true);
		infoLabels[1].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[8].setClickable(true);
		infoLabels[7].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[2].setClickable(true);
		infoLabels[8].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		// listMode 0 gives mode 2, where button 0 extracts. Values 1 and 2 give mode 3, where
		// button 0 adds, and the button is enabled only for 1.
		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			actionMode = 2;
			infoLabels[6].setText(R.string.uncompress);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1: {
			actionMode = 3;
			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 2: {
			actionMode = 3;
			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		setArchiveMode(false);

		contextPopup.show();
	}

	/**
	 * Menu for one RarEntry. Only open, properties and button 0 can act, which matches the three
	 * buttons the mode-4 branch of onClick handles.
	 */
	public final void showArchiveEntryMenu(RarEntry item) {
		this.archiveEntry = item;
		this.selectedFiles = null;
		this.selectedFile = null;
		this.selectedItem = null;
		this.selectedItems = null;
		this.archiveEntries = null;

		titleView.setText(ArchiveReader.getName(item.getName()));

		actionButtons[9].setVisibility(View.INVISIBLE);
		actionButtons[10].setVisibility(View.INVISIBLE);

		actionButtons[4].setClickable(true);
		infoLabels[2].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[1].setClickable(false);
		infoLabels[0].setTextColor(0xff999999);

		actionButtons[5].setClickable(false);
		infoLabels[3].setTextColor(0xff999999);

		actionButtons[6].setClickable(false);
		infoLabels[4].setTextColor(0xff999999);

		actionButtons[7].setClickable(false);
		infoLabels[5].setTextColor(0xff999999);

		actionButtons[2].setClickable(false);
		infoLabels[8].setTextColor(0xff999999);

		actionButtons[3].setClickable(false);
		infoLabels[1].setTextColor(0xff999999);

		actionButtons[8].setClickable(true);
		infoLabels[7].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			infoLabels[6].setText(R.string.uncompress);
			actionMode = 4;
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1:
		case 2: {
			actionMode = 4;

			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		setArchiveMode(false);

		contextPopup.show();
	}

	/**
	 * Menu for a single local FileItem; it is the only show method that can turn on archiveMode.
	 */
	public final void showLocalFileMenu(FileItem item) {
		this.selectedItem = item;
		this.selectedItems = null;
		this.selectedFiles = null;
		this.selectedFile = null;
		this.archiveEntry = null;
		this.archiveEntries = null;

		titleView.setText(item.name);
		actionButtons[9].setVisibility(View.VISIBLE);
		// A directory cannot be sent, so the send button is hidden for it.
		actionButtons[10].setVisibility(item.isDirectory ? View.INVISIBLE
				: View.VISIBLE);

		actionButtons[4].setClickable(true);
		infoLabels[2].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[3].setClickable(true);
		infoLabels[1].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[6].setClickable(true);
		infoLabels[4].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[7].setClickable(true);
		infoLabels[5].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[8].setClickable(true);
		infoLabels[7].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[2].setClickable(true);
		infoLabels[8].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		// Only listMode 0 enables move and link and labels button 0 as copy (mode 0). Values 1 and
		// 2 use mode 1, where button 0 hands the names to FileListTask and is enabled only for 1.
		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			this.actionMode = 0;
			actionButtons[1].setClickable(true);
			infoLabels[0].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			actionButtons[5].setClickable(true);
			infoLabels[3].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));

			infoLabels[6].setText(R.string.copy);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1: {
			this.actionMode = 1;
			actionButtons[1].setClickable(false);
			infoLabels[0].setTextColor(0xff999999);
			actionButtons[5].setClickable(false);
			infoLabels[3].setTextColor(0xff999999);

			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 2: {
			this.actionMode = 1;
			actionButtons[1].setClickable(false);
			infoLabels[0].setTextColor(0xff999999);
			actionButtons[5].setClickable(false);
			infoLabels[3].setTextColor(0xff999999);

			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		// The check ignores case: App.APK becomes app.apk and turns archiveMode on, while
		// folder.zip.bak does not.
		String name = selectedItem.name.toLowerCase();
		if (name.endsWith(".zip") || name.endsWith(".apk")
				|| name.endsWith(".jar") || name.endsWith(".rar"))
			setArchiveMode(true);
		else
			setArchiveMode(false);

		contextPopup.show();
	}

	@Override
	public final void onClick(View t) {
		// Buttons turned off with setClickable(false) are ignored here.
		if (t.isClickable()) {
			// Any exception from a dialog, a task or a file lookup becomes a long toast with its
			// text instead of leaving onClick.
			try {
				// Tapping the title copies the name and leaves the popup open. With a RarEntry or
				// a multiple selection, nothing is copied.
				if (t == titleView) {
					if (selectedItem != null) {
						copyToClipboard(selectedItem.name);
					} else if (selectedFile != null) {
						copyToClipboard(ArchiveReader.getName(selectedFile
								.getName()));
					}
				} else {
					// Local files, modes 0 and 1. Checks on the current panel guard the source,
					// and checks on the inactive panel guard the destination.
					if (actionMode == 0 || actionMode == 1) {
						FileBrowser current = Main.currentPanel();
						FileBrowser inactive = Main.inactivePanel();

						if (t == actionButtons[0]) {
							// Button 0 targets the inactive panel in both modes, so that panel
							// must be writable before anything else runs.
							if (!inactive.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										inactive.path));
								return;
							}

							// In mode 0, copying within the same folder only shows a toast. Mode 1
							// hands the names to FileListTask instead.
							if (actionMode == 0) {
								// Copying into the folder the items come from only shows the
								// copy_n toast, and the popup is still dismissed at the end.
								if (current.path
										.equals(inactive.path)) {
									Main.toastShort(R.string.copy_n);
								} else {
									// The confirm text is the askCopy string, a newline and the
									// destination path. CopyFilesItem receives this menu and both
									// panels.
									new ConfirmDialog().show(titleView
											.getText().toString(), new StringBuffer(
											Main.getResString(R.string.askCopy))
											.append("\n").append(inactive.path)
											.toString(),
											new CopyFilesItem(this,
													current, inactive));
								}
							} else {
								new FileListTask(getSelectedPaths());
							}
						} else if (t == actionButtons[1]) {
							// Moving changes both folders, so the source panel and then the
							// destination panel must be writable. Each failing check dismisses the
							// popup, shows a message naming the path and returns.
							if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo3),
										current.path));
								return;
							}
							if (!inactive.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										inactive.path));
								return;
							}
							if (current.path.equals(inactive.path)) {
								Main.toastShort(R.string.move_n);
							} else {
								new ConfirmDialog().show(titleView.getText()
										.toString(), new StringBuffer(
										Main.getResString(R.string.askMove))
										.append("\n").append(inactive.path)
										.toString(), new MoveItem(this,
										current, inactive));
							}
						} else if (t == actionButtons[2]) {
							// Delete needs only the current panel to be writable and always asks
							// first through ConfirmDialog.
							if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo3),
										current.path));
								return;
							}
							new ConfirmDialog().show(titleView.getText()
									.toString(), Main
									.getResString(R.string.askremove),
									new DeleteFilesItem(this, current));
						} else if (t == actionButtons[3]) {
							if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo3),
										current.path));
								return;
							}
							// A single item is renamed as one File; a multiple selection passes
							// its names with the current path to RenameDialog.
							if (selectedItem != null) {
								new RenameDialog(new File(
										selectedItem.directory, selectedItem.name));
							} else {
								new RenameDialog(getSelectedPaths(),
										current.path);
							}
						} else if (t == actionButtons[4]) {
							// Only a single item reaches here, because showMixedMenu disables
							// button 4. A directory opens in the current panel at the path made by
							// joining directory and name as strings, and a file goes to
							// OpenWithDialog.
							if (selectedItem.isDirectory) {
								current.goToPath(new StringBuilder().append(
										selectedItem.directory)
										.append(selectedItem.name).toString());
							} else {
								new OpenWithDialog(new File(
										selectedItem.directory, selectedItem.name));
							}
						} else if (t == actionButtons[5]) {
							if (!inactive.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										inactive.path));
								return;
							}
							// Within one folder, only a single item can be linked, through
							// SymlinkDialog; a multiple selection there gets only a toast. Across
							// folders the link is confirmed first.
							if (current.path.equals(inactive.path)) {
								if (selectedItem != null) {
									new SymlinkDialog(selectedItem.name,
											selectedItem.directory);
								} else {
									Main.toastShort(R.string.link_n);
								}
							} else {
								new ConfirmDialog().show(titleView.getText()
										.toString(), new StringBuffer(
										Main.getResString(R.string.askLink))
										.append("\n").append(inactive.path)
										.toString(), new SymlinkItem(this,
										current, inactive));
							}
						} else if (t == actionButtons[6]) {
							// For an item that is itself a mount point, the writability of that
							// mount decides, not the current panel. Any other item falls back to
							// the writable check.
							if (selectedItem != null
									&& FileUtils.isMountPoint(new StringBuilder()
											.append(current.path)
											.append(selectedItem.name)
											.toString())) {
								// The mount found by getMountPoint for the joined path decides
								// writability, so a read-only mount stops the dialog with a
								// message naming the item.
								if (!FileUtils.isWritable(FileUtils
										.getMountPoint(new StringBuilder()
												.append(current.path)
												.append(selectedItem.name)
												.toString()))) {
									contextPopup.dismiss();
									Main.showMessage(R.string.tip,
											String.format(
													Main.getResString(R.string.fileSystemIsRo2),
													selectedItem.name));
									return;
								}
							} else if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo3),
										current.path));
								return;
							}
							// PermissionDialog gets the FileItem itself; for a selection it gets
							// the names, the current path and the title text, which holds the
							// count.
							if (selectedItem != null) {
								new PermissionDialog(selectedItem);
							} else {
								new PermissionDialog(getSelectedPaths(),
										current.path, titleView.getText()
												.toString());
							}
						} else if (t == actionButtons[7]) {
							// archiveMode is true only after showLocalFileMenu saw a .zip, .apk,
							// .jar or .rar name, so selectedItem is set here. RAR files go to
							// UncompressDialog, the others to ZipUncompressDialog.
							if (archiveMode) {
								if (selectedItem.name.toLowerCase().endsWith(
										".rar")) {
									new UncompressDialog(new StringBuilder()
											.append(selectedItem.directory)
											.append(selectedItem.name)
											.toString());
								} else {
									new ZipUncompressDialog(new StringBuilder()
											.append(selectedItem.directory)
											.append(selectedItem.name)
											.toString());
								}
							} else {
								// Compressing a single item names the zip after it in the same
								// directory. notes.txt in /sdcard/ has its last dot at index 5 and
								// gives /sdcard/notes.zip, and README, with no dot, gives
								// /sdcard/README.zip.
								if (selectedItem != null) {
									int x = selectedItem.name.lastIndexOf('.');
									if (x != -1) {
										new ZipTask(new File(selectedItem.directory, selectedItem.name),
												new StringBuilder()
														.append(selectedItem.directory)
														.append(selectedItem.name
																.substring(0, x))
														.append(".zip")
														.toString());
									} else {
										new ZipTask(new File(selectedItem.directory, selectedItem.name),
												new StringBuilder()
														.append(selectedItem.directory)
														.append(selectedItem.name)
														.append(".zip")
														.toString());
									}
								} else {
									// A selection goes to ZipTask with the current folder as a
									// File and the item names.
									new ZipTask(new File(current.path), getSelectedPaths());
								}
							}
						} else if (t == actionButtons[8]) {
							// Properties for one item use the joined full path; a selection passes
							// its names and the current path.
							if (selectedItem != null) {
								new FileProperty(new StringBuilder()
										.append(selectedItem.directory)
										.append(selectedItem.name).toString());
							} else {
								new FileProperty(getSelectedPaths(),
										current.path);
							}
						} else if (t == actionButtons[9]) {
							// For a selection, each path is added, the list is saved once, and the
							// success toast shows whatever add returned. For a single item, the
							// toast follows the result of add.
							if (selectedItem == null) {
								for(Object o : selectedItems) {
									FileItem i = (FileItem) o;
									Main.bookmarks.add(new StringBuilder().append(i.directory).append(i.name).toString());
								}
								Main.bookmarks.save();
								Main.toastShort(R.string.addbookmark_s);
							} else {
								if (Main.bookmarks.add(new StringBuilder()
										.append(selectedItem.directory)
										.append(selectedItem.name).toString())) {
									Main.toastShort(R.string.addbookmark_s);
								} else {
									Main.toastShort(R.string.addbookmark_e);
								}
							}
						} else if (t == actionButtons[10]) {
							if (selectedItem == null) {
								// a directory in the selection cancels sending
								send: {
									// The array is filled in selection order. Breaking out of the
									// send block skips FileIntents.send, so the partly filled
									// array is dropped.
									File[] files = new File[selectedItems.size()];

									for (int i = 0; i < files.length; i++) {
										FileItem it = (FileItem) selectedItems
												.get(i);
										if (it.isDirectory) {
											Main.toastShort(R.string.cannot_send_dir);
											break send;
										} else {
											files[i] = new File(it.directory,
													it.name);
										}
									}

									FileIntents.send(files);
								}
							} else {
								FileIntents.send(new File(selectedItem.directory, selectedItem.name));
							}
						}

						// Reached after every mode-0/1 action that did not return early, including
						// the same-folder toasts.
						contextPopup.dismiss();
					}

					else if (actionMode == 2 || actionMode == 3) {
						FileBrowser current = Main.currentPanel();
						FileBrowser inactive = Main.inactivePanel();

						if (t == actionButtons[0]) {
							if (!inactive.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										inactive.path));
								return;
							}
							// Mode 2 confirms extraction into the inactive panel through
							// ZipExtractItem. Mode 3 opens FileSelector with the entry names from
							// getSelectedNames.
							if (actionMode == 2) {
								new ConfirmDialog().show(
										titleView.getText().toString(),
										new StringBuffer(
												Main.getResString(R.string.askUn))
												.append("\n").append(inactive.path)
												.toString(),
										new ZipExtractItem(this, inactive));
							} else {
								new FileSelector(getSelectedNames());
							}
						} else if (t == actionButtons[2]) {
							if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										current.path));
								return;
							}
							// RemoveItem receives only this menu.
							new ConfirmDialog().show(
									titleView.getText().toString(),
									Main.getResString(R.string.askremove),
									new RemoveItem(this));
						} else if (t == actionButtons[3]) {
							if (!current.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										current.path));
								return;
							}
							new EntryRenameDialog(selectedFile.getName());
						} else if (t == actionButtons[4]) {
							// A directory entry opens inside the current panel; a file entry goes
							// to ZipEntryEditor with false as its second argument.
							if (selectedFile.isDirectory()) {
								current.openZipFolder(selectedFile);
							} else {
								new ZipEntryEditor(selectedFile, false);
							}
						} else if (t == actionButtons[8]) {
							new PropertiesDialog(selectedFile);
						}

						contextPopup.dismiss();
					}

					else if (actionMode == 4) {
						FileBrowser current = Main.currentPanel();
						FileBrowser inactive = Main.inactivePanel();

						if (t == actionButtons[0]) {
							if (!inactive.writable) {
								contextPopup.dismiss();
								Main.showMessage(R.string.tip, String.format(
										Main.getResString(R.string.fileSystemIsRo),
										inactive.path));
								return;
							}

							// The confirm text is askUn, a newline and the destination path.
							// UncompressItem receives this menu and the inactive panel.
							new ConfirmDialog().show(
									titleView.getText().toString(),
									new StringBuffer(
											Main.getResString(R.string.askUn))
											.append("\n").append(inactive.path)
											.toString(),
									new UncompressItem(this, inactive));
						} else if (t == actionButtons[4]) {
							if (archiveEntry.isDirectory()) {
								current.openArchiveFolder(archiveEntry);
							} else {
								new ArchiveFileOpener(archiveEntry, false);
							}
						} else if (t == actionButtons[8]) {
							new RarEntryProperties(archiveEntry);
						}

						contextPopup.dismiss();
					}
				}
			} catch (Exception e) {
				// e.toString() includes the exception class and its message, so the toast shows
				// both.
				Main.toastLongText(e.toString());
			}
		}
	}

	/**
	 * Long presses act only for local files (modes 0 and 1). The method always returns true, which
	 * consumes the event so the normal click does not also fire.
	 */
	@Override
	public final boolean onLongClick(View t) {
		if (actionMode == 0 || actionMode == 1) {
			if (t == actionButtons[0]) {
				// Copying only records the names and source folder. No writability check is needed
				// until paste, which checks the destination.
				clipboardMode = 1;
				clipboardPaths = getSelectedPaths();
				clipboardSource = Main.currentPanel().path;
				Main.toastShort(R.string.copy_file);
				// Once the names are stored, an active multi-selection in the panel is cleared.
				if (Main.currentPanel().adapter.selectMode) {
					Main.currentPanel().clearSelection();
				}
				contextPopup.dismiss();
			} else if (t == actionButtons[1]) {
				// A move takes the items out of the source folder, so the current panel must be
				// writable before the move is recorded.
				if (!Main.currentPanel().writable) {
					contextPopup.dismiss();
					Main.showMessage(R.string.tip, String.format(Main
							.getResString(R.string.fileSystemIsRo),
							Main.currentPanel().path));
					return true;
				}
				
				clipboardMode = 2;
				clipboardPaths = getSelectedPaths();
				clipboardSource = Main.currentPanel().path;
				Main.toastShort(R.string.move_file);
				if (Main.currentPanel().adapter.selectMode) {
					Main.currentPanel().clearSelection();
				}
				contextPopup.dismiss();
			} else if (t == actionButtons[2]) {
				// Long-pressing delete clears a filled clipboard and shows a toast. With nothing
				// stored, it does nothing and keeps the popup open.
				if (clipboardMode == 1 || clipboardMode == 2) {
					clipboardSource = null;
					clipboardPaths = null;
					clipboardMode = 0;
					contextPopup.dismiss();
					Main.toastLong(R.string.clear_file);
				}
			} else if (t == actionButtons[4]) {
				// Long-pressing open pastes into the current panel through pasteFiles.
				pasteFiles();
			}
		}
		return true;
	}

	/**
	 * Menu for several ArchiveEntry items. Only delete and button 0 can be active, and listMode
	 * maps to modes 2 and 3 as in showFileMenu.
	 */
	public final void showFileListMenu(ArrayList names) {
		this.selectedFiles = names;
		this.selectedFile = null;
		this.selectedItem = null;
		this.selectedItems = null;
		this.archiveEntry = null;
		this.archiveEntries = null;

		titleView.setText(names.size() + Main.getResString(R.string.filesize));

		actionButtons[9].setVisibility(View.INVISIBLE);
		actionButtons[10].setVisibility(View.INVISIBLE);

		actionButtons[4].setClickable(false);
		infoLabels[2].setTextColor(0xff999999);

		actionButtons[1].setClickable(false);
		infoLabels[0].setTextColor(0xff999999);

		actionButtons[5].setClickable(false);
		infoLabels[3].setTextColor(0xff999999);

		actionButtons[6].setClickable(false);
		infoLabels[4].setTextColor(0xff999999);

		actionButtons[7].setClickable(false);
		infoLabels[5].setTextColor(0xff999999);

		actionButtons[3].setClickable(false);
		infoLabels[1].setTextColor(0xff999999);

		actionButtons[8].setClickable(false);
		infoLabels[7].setTextColor(0xff999999);

		actionButtons[2].setClickable(true);
		infoLabels[8].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			actionMode = 2;
			infoLabels[6].setText(R.string.uncompress);

			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1: {
			actionMode = 3;
			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 2: {
			actionMode = 3;
			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		setArchiveMode(false);

		contextPopup.show();
	}

	/**
	 * Menu for several local FileItems. Open is disabled because it needs a single item; bookmark
	 * and send stay visible and work on the whole list.
	 */
	public final void showMixedMenu(ArrayList items) {
		this.selectedItem = null;
		this.selectedItems = items;
		this.selectedFile = null;
		this.selectedFiles = null;
		this.archiveEntry = null;
		this.archiveEntries = null;

		titleView.setText(items.size() + Main.getResString(R.string.filesize));

		actionButtons[9].setVisibility(View.VISIBLE);
		actionButtons[10].setVisibility(View.VISIBLE);

		actionButtons[4].setClickable(false);
		infoLabels[2].setTextColor(0xff999999);

		actionButtons[3].setClickable(true);
		infoLabels[1].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[6].setClickable(true);
		infoLabels[4].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[7].setClickable(true);
		infoLabels[5].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[8].setClickable(true);
		infoLabels[7].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		actionButtons[2].setClickable(true);
		infoLabels[8].setTextColor(Main.instance.getResources().getColor(
				R.color.dgtextc));

		switch (Main.inactivePanel().adapter.listMode) {

		case 0: {
			actionMode = 0;
			actionButtons[1].setClickable(true);
			infoLabels[0].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));

			actionButtons[5].setClickable(true);
			infoLabels[3].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));

			infoLabels[6].setText(R.string.copy);

			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 1: {
			actionMode = 1;

			actionButtons[1].setClickable(false);
			infoLabels[0].setTextColor(0xff999999);

			actionButtons[5].setClickable(false);
			infoLabels[3].setTextColor(0xff999999);

			infoLabels[6].setText(R.string.add);

			actionButtons[0].setClickable(true);
			infoLabels[6].setTextColor(Main.instance.getResources().getColor(
					R.color.dgtextc));
			break;
		}
		case 2: {
			// listMode 2 keeps actionMode 0 but disables button 0, move and link, so the copy
			// branch cannot run from this menu.
			actionMode = 0;
			actionButtons[1].setClickable(false);
			infoLabels[0].setTextColor(0xff999999);
			actionButtons[5].setClickable(false);
			infoLabels[3].setTextColor(0xff999999);

			infoLabels[6].setText(R.string.add);
			actionButtons[0].setClickable(false);
			infoLabels[6].setTextColor(0xff999999);
			break;
		}
		}

		// No archive check is made for a selection, so button 7 always compresses here.
		setArchiveMode(false);

		contextPopup.show();
	}

}
