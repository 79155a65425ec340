/*
 * Robolectric tests that drive both file panels of the Main screen through zip archives: browsing
 * into one, sorting, thumbnails, menus and properties, extracting, editing an entry and writing it
 * back, adding to, removing from and renaming within an archive, and creating new ones. Each test
 * builds its archives with zip(), acts only through long-press menus, dialog clicks, toolbar
 * buttons and key events, and checks the result with unzip() or by reading files. The panel work
 * runs in the background, so every check first polls with waitUntil through shows(), idle() or
 * waitToast() before reading panel state. Toasts are reset after each match so an old one cannot
 * satisfy a later wait.
 */
package app.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import bin.editor.AppTest;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipTest extends AppTest {

	/** A zip of name, content pairs; a name ending in "/" is a folder entry. */
	static File zip(File f, Object... pairs) throws Exception {
		// Each value is written as the entry's whole content; a String goes in with getBytes(),
		// anything else must be a byte[]. Odd-length pairs would throw on pairs[i + 1]. Entries
		// get the stream's default method, so they come out deflated.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < pairs.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) pairs[i]));
				out.write(pairs[i + 1] instanceof String ? ((String) pairs[i + 1]).getBytes() : (byte[]) pairs[i + 1]);
			}
		}
		return f;
	}

	/** Name to content as java.util.zip reads it back whole. */
	static String unzip(File f) throws Exception {
		// A TreeMap sorts by name, so the returned text does not depend on the order of the
		// entries inside the archive.
		Map<String, String> m = new TreeMap<>();
		// Streams the local headers and also opens the central directory, so one entry can be
		// checked against the other.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(f)); ZipFile z = new ZipFile(f)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				m.put(e.getName() + (z.getEntry(e.getName()).getMethod() == 0 && !e.isDirectory() ? "(stored)" : ""), new String(in.readAllBytes()));
			// Duplicate names collapse in the map, and a mismatch between the local entries and
			// the central directory changes one of the counts, so either fails here.
			assertEquals(m.size(), z.size());
		}
		// Gives text like "{a/x.txt=x, b.txt=b}", which the tests compare as a whole.
		return m.toString();
	}

	/**
	 * Passing "" as name reads dir itself, which is how the tests read a file they already hold.
	 */
	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	/**
	 * Returns the list position of the entry with exactly this name, or -1 when it is missing.
	 */
	static int entry(FileBrowser p, String name) {
		for (int i = 0; i < p.zipList.size(); i++)
			if (((ArchiveEntry) p.zipList.get(i)).getName().equals(name))
				return i;
		return -1;
	}

	static boolean idle(FileBrowser p) {
		// 0 is View.VISIBLE, so the panel counts as idle while its progress view is hidden or
		// gone.
		return p.progressView.getVisibility() != 0;
	}

	/** Waits until the panel lists these entry names, in this order. */
	static void shows(FileBrowser p, String names) throws Exception {
		// The names are joined in List.toString form, e.g. "[.., a/, b.txt]", and the wait goes on
		// until both the list and the progress view have settled.
		waitUntil(() -> idle(p) && names.equals(p.zipList.stream().map(e -> ((ArchiveEntry) e).getName()).collect(Collectors.toList()).toString()));
	}

	static FileBrowser open(FileBrowser p, String name) throws Exception {
		tap(p, row(p, name));
		// The wait treats listMode 1 with a non-empty zipList as the archive listing being shown.
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.size() > 0 && idle(p));
		return p;
	}

	/** Shows dir in the right panel. */
	static void other(File dir) throws Exception {
		// The trailing "/" is required here, because the wait compares path with the same string.
		Main.rightPanel.loadPath(dir + "/");
		waitUntil(() -> Main.rightPanel.path.equals(dir + "/") && idle(Main.rightPanel));
	}

	/** Long-presses a row, clicks a button (if not 0) of its menu; gives the dialog on top. */
	static Dialog menu(FileBrowser p, int position, int button) {
		ListView list = p.listView;
		// Calls the listener directly with a row view freshly built by the adapter, using the
		// position as the id, so the row does not have to be on screen.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		if (button != 0)
			click(dialog(), button);
		return dialog();
	}

	String str(int id, Object... args) {
		return main.getString(id, args);
	}

	void waitToast(int id) throws Exception {
		waitUntil(() -> str(id).equals(toast()));
		// Clears the toast, so the next wait for the same message cannot match this one.
		ShadowToast.reset();
	}

	/** Waits for the overwrite prompt for that name and clicks a button (if not 0). */
	void prompt(String name, int button) throws Exception {
		// The prompt is recognised by its third button and by a message of the file name followed
		// by the "exist" string.
		waitUntil(() -> dialog().findViewById(R.id.button3) != null && (name + str(R.string.exist)).equals(text(dialog(), R.id.msg)));
		if (button != 0)
			click(dialog(), button);
	}

	void back() {
		// Action 0 is KeyEvent.ACTION_DOWN; Main handles back in onKeyDown, for example to leave
		// an inner archive folder.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	static String label() {
		return "" + Main.pathLabel.getText();
	}

	@Test
	public void browseEnterAndLeave() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "b.txt", "b", "a/x.txt", "x", "c/", "");
		// A file with a .zip name that is not a zip, used to check the failure toast.
		write(new File(dir, "bad.zip"), "not a zip");
		start(dir);
		FileBrowser p = Main.leftPanel;
		tap(p, row(p, "bad.zip"));
		waitToast(R.string.openfile_f);
		open(p, "t.zip");
		// Folders come first, then files, each in name order; "a/" is listed even though only
		// "a/x.txt" is in the archive.
		shows(p, "[.., a/, c/, b.txt]");
		assertEquals("t.zip/", label());
		// Two folders (a/ implied, c/ explicit) and one file, with ".." not counted.
		assertEquals("Folder:2,File:1", Main.rightCount.getText().toString());
		Main.switchPanel(false);
		other(dir);
		tap(Main.rightPanel, row(Main.rightPanel, "t.zip"));
		// The same archive cannot be open in both panels, so the right panel stays on its folder
		// listing (listMode 0).
		waitToast(R.string.alreadyopen);
		assertEquals(0, Main.rightPanel.adapter.listMode);
		Main.switchPanel(true);
		// Row 1 is "a/" in the listing checked above.
		tap(p, 1);
		shows(p, "[.., a/x.txt]");
		assertEquals("t.zip/a/", label());
		back();
		shows(p, "[.., a/, c/, b.txt]");
		// Row 0 is "..", which at the archive root leaves the archive and returns to the folder
		// holding it.
		tap(p, 0);
		waitUntil(() -> p.adapter.listMode == 0 && row(p, "t.zip") > 0);
		assertEquals(dir.getCanonicalPath() + "/", p.path);
	}

	@Test
	public void sortReloadAndThumbnails() throws Exception {
		File dir = tmp.newFolder("home");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		File t = zip(new File(dir, "t.zip"), "big.txt", "123456789", "mid.txt", "12345", "small.txt", "1", "a/x.txt", "x",
				"p.png", png.toByteArray(), "q/p2.png", png.toByteArray());
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		shows(p, "[.., a/, q/, big.txt, mid.txt, p.png, small.txt]");
		// Row 5 is p.png; the thumbnail is cached under MT/.thumbnails, named by the entry's CRC
		// in hex.
		File thumb = new File(dir, "MT/.thumbnails/" + Long.toHexString(((ArchiveEntry) p.zipList.get(5)).getCrc()) + ".png");
		waitUntil(() -> thumb.exists());
		Thread.sleep(200); // the loader's last steps
		assertFalse(((ArchiveEntry) p.zipList.get(5)).loader.iconFailed); // decoded, not marked failed
		// Opens the sort dialog, picks the third radio button and ticks the check box, which gives
		// the order asserted next.
		sort(R.id.radioButton3, R.id.checkBox1, R.id.ok);
		shows(p, "[.., a/, q/, p.png, big.txt, mid.txt, small.txt]");
		// kept under its CRC, shown in its row and in that of an entry of the same CRC
		File cached = new File(dir, "MT/.thumbnails/" + Long.toHexString(((ArchiveEntry) p.zipList.get(3)).getCrc()) + ".png");
		// After the resort p.png is row 3; q/p2.png has the same bytes and so the same CRC, so it
		// reuses this cache file.
		waitUntil(() -> cached.exists() && icon(p, 3) instanceof BitmapDrawable);
		// Row 2 is "q/".
		tap(p, 2);
		shows(p, "[.., q/p2.png]");
		assertTrue(icon(p, 1) instanceof BitmapDrawable);
		// changed on disk: the inner folder is kept while it exists, else the root is shown
		zip(t, "q/new.txt", "n", "q/p2.png", "x");
		// The sort dialog's OK reloads the archive from disk, which picks up the rewritten t.zip.
		sort(R.id.ok);
		shows(p, "[.., q/new.txt, q/p2.png]");
		assertEquals("t.zip/q/", label());
		zip(t, "r.txt", "r");
		sort(R.id.ok);
		shows(p, "[.., r.txt]");
		assertEquals("t.zip/", label());
	}

	/** Menu, Sort, then these clicks in its dialog. */
	void sort(int... ids) {
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU));
		click(dialog(), R.id.menu_sort);
		for (int id : ids)
			click(dialog(), id);
	}

	static Object icon(FileBrowser p, int row) {
		// Converts the list position to a child index, since the ListView only keeps views for the
		// visible rows; an off-screen row gives null.
		View v = p.listView.getChildAt(row - p.listView.getFirstVisiblePosition());
		return v == null ? null : ((ImageView) v.findViewById(R.id.icon)).getDrawable();
	}

	@Test
	public void entryMenusAndProperties() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "a/", "", "a/x.txt", "xyz", "a/s/", "", "b.txt", "b", "c.txt", "c");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		Dialog d = menu(p, entry(p, "b.txt"), 0);
		// A file entry's menu is titled with its name, and its menu_zip item reads as extract and
		// cannot be clicked.
		assertEquals("b.txt" + str(R.string.uncompress), text(d, R.id.pop_title) + text(d, R.id.textView7));
		assertFalse(d.findViewById(R.id.menu_zip).isClickable());
		d = menu(p, entry(p, "b.txt"), R.id.menu_properties);
		// The properties show the size as "1B(1)" and the CRC in upper-case hex.
		assertEquals("b.txt 1B(1) " + Long.toHexString(((ArchiveEntry) p.zipList.get(entry(p, "b.txt"))).getCrc()).toUpperCase(),
				text(d, R.id.textView0) + " " + text(d, R.id.textView2) + " " + text(d, R.id.textView7));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow6).getVisibility());
		d = menu(p, entry(p, "a/"), R.id.menu_properties);
		// a/ totals 3 bytes from a/x.txt, and both counts are 1 because it holds one subfolder
		// (a/s/) and one file.
		assertEquals("3B(3) 1 1", text(d, R.id.textView2) + " " + text(d, R.id.textView5) + " " + text(d, R.id.textView6));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow8).getVisibility());
		menu(p, entry(p, "a/"), R.id.menu_open);
		shows(p, "[.., a/s/, a/x.txt]");
		back();
		shows(p, "[.., a/, b.txt, c.txt]");
		// select all, or invert from none, leaves ".." out
		for (int button : new int[] { R.id.tb_all, R.id.tb_invert }) {
			click(R.id.tb_clear);
			click(button);
			// Three entries (a/, b.txt, c.txt) are counted in the menu title, never four, because
			// ".." is left out of the selection.
			assertEquals("3" + str(R.string.filesize), text(menu(p, 1, 0), R.id.pop_title));
			dialog().dismiss();
		}
	}

	@Test
	public void extractWholeArchive() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "a/x.txt", "x", "b.txt", "b", "c.txt", "c");
		start(dir);
		FileBrowser p = Main.leftPanel;
		// For an archive in a folder listing, menu_zip gives the extract dialog; its radio1 target
		// is named after the archive without ".zip".
		assertEquals(str(R.string.uncompress_to, "t/"), text(uncompress(p, R.id.radio1, null), R.id.radio1));
		waitToast(R.string.un_s);
		assertEquals("x", read(dir, "t/a/x.txt"));
		assertTrue(row(p, "t") > 0);
		// again: b.txt skipped, then overwrite all
		write(new File(dir, "t/b.txt"), "old");
		write(new File(dir, "t/c.txt"), "old");
		uncompress(p, R.id.radio1, null);
		// button3 skips b.txt and button2 overwrites the rest, so b.txt keeps "old" and c.txt is
		// replaced.
		prompt("b.txt", R.id.button3);
		prompt("c.txt", R.id.button2);
		waitToast(R.string.un_s);
		assertEquals("old c", read(dir, "t/b.txt") + " " + read(dir, "t/c.txt"));
		// into typed paths: one is made, one that can't be a folder is refused
		uncompress(p, R.id.radio2, dir + "/t.zip/in");
		waitToast(R.string.create_uncompress_dir_error);
		// Missing parent folders are made, so out/deep does not have to exist first.
		uncompress(p, R.id.radio2, dir + "/out/deep");
		waitToast(R.string.un_s);
		assertEquals("x", read(dir, "out/deep/a/x.txt"));
		// into this folder, cancelled at the prompt
		write(new File(dir, "b.txt"), "old");
		uncompress(p, R.id.radio0, null);
		prompt("b.txt", 0);
		// While the prompt is open, the progress dialog reads "1/3" after the uncompressing title.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.progressBar2) != null)
				assertEquals(str(R.string.uncompressing) + "1/3", text(d, R.id.title) + text(d, R.id.textView2));
		click(dialog(), R.id.cancel);
		waitToast(R.string.cancelOperation);
		// Cancelling stops the job, so c.txt, which comes after the prompted b.txt, is never
		// written.
		assertFalse(new File(dir, "c.txt").exists());
	}

	Dialog uncompress(FileBrowser p, int radio, String path) {
		// Long-presses t.zip in the folder listing, so menu_zip opens the extract dialog there.
		Dialog d = menu(p, row(p, "t.zip"), R.id.menu_zip);
		if (path != null)
			((EditText) d.findViewById(R.id.editText1)).setText(path);
		click(d, radio);
		click(d, R.id.ok);
		return d;
	}

	@Test
	public void extractSelectedIntoOtherPanel() throws Exception {
		File dir = tmp.newFolder("home");
		File out = tmp.newFolder("out");
		zip(new File(dir, "t.zip"), "a/x.txt", "x", "a/s/y.txt", "y", "a/s/z.txt", "z", "b.txt", "b");
		write(new File(out, "s/y.txt"), "old");
		write(new File(out, "x.txt"), "old");
		start(dir);
		other(out);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		tap(p, entry(p, "a/"));
		shows(p, "[.., a/s/, a/x.txt]");
		// Row 1 is "a/s/"; copying it from an archive extracts into the path of the other panel,
		// which the confirmation message names.
		Dialog d = menu(p, 1, R.id.menu_copy);
		assertEquals(str(R.string.askUn) + "\n" + out.getCanonicalPath() + "/", text(d, R.id.msg));
		click(d, R.id.button1);
		prompt("y.txt", R.id.button3);
		waitToast(R.string.un_s);
		// Only a/s/ was extracted, into out/s/: y.txt was skipped at the prompt and kept "old",
		// z.txt is new, and out/x.txt is untouched.
		assertEquals("old z old", read(out, "s/y.txt") + " " + read(out, "s/z.txt") + " " + read(out, "x.txt"));
		// the extracted folder is marked in the other panel
		FileBrowser o = Main.rightPanel;
		int locate = main.getResources().getColor(R.color.locate);
		// The wait reads the holder stored as the row view's tag and looks for the extracted
		// folder's name in the locate colour.
		waitUntil(() -> row(o, "s") > 0 && ((ViewHolder) o.listView.getChildAt(row(o, "s") - o.listView.getFirstVisiblePosition()).getTag())
				.nameView.getCurrentTextColor() == locate);
		// Row 2 is "a/x.txt"; button1 at its prompt overwrites.
		click(menu(p, 2, R.id.menu_copy), R.id.button1);
		prompt("x.txt", R.id.button1);
		waitToast(R.string.un_s);
		assertEquals("x", read(out, "x.txt"));
	}

	@Test
	public void openEntryEditAndWriteBack() throws Exception {
		File dir = tmp.newFolder("home");
		File t = zip(new File(dir, "t.zip"), "a/x.txt", "x", "b.bin", "b", "c.txt", "c");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		tap(p, entry(p, "b.bin"));
		// A .bin entry is not opened in the editor, only a toast is shown.
		waitToast(R.string.cannot_edit_file_in_zip);
		tap(p, entry(p, "a/"));
		shows(p, "[.., a/x.txt]");
		tap(p, 1);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		File f = new File(edit.getData().getPath());
		// The entry is extracted to MT/tmp under the browsed folder and handed to TextEditor,
		// which is started for a result.
		assertEquals(dir.getCanonicalPath() + "/MT/tmp/x.txt bin.edit.TextEditor x", f.getCanonicalPath() + " " + edit.getComponent().getClassName() + " " + read(f, ""));
		write(f, "edited");
		// Pushes the modified time forward, so the copy differs in time as well as content from
		// when it was extracted.
		f.setLastModified(f.lastModified() + 5000);
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
		Dialog d = dialog();
		assertEquals(str(R.string.file_changed, "x.txt"), text(d, R.id.msg));
		click(d, R.id.button1);
		waitToast(R.string.update_s);
		// The archive now holds the edited entry, and the other entries are kept.
		assertEquals("{a/x.txt=edited, b.bin=b, c.txt=c}", unzip(t));
		// Before rewriting, the previous archive is kept as t.zip.bak.
		assertEquals("{a/x.txt=x, b.bin=b, c.txt=c}", unzip(new File(dir, "t.zip.bak")));
		shows(p, "[.., a/x.txt]");
		// unchanged: nothing to write back
		tap(p, 1);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// The copy was not changed this time, so the write-back dialog with its button1 is not
		// shown.
		assertNull(dialog().findViewById(R.id.button1));
		// menu Open: the app's own viewers are refused, others get the extracted copy
		menu(p, 1, R.id.menu_open);
		waitUntil(() -> dialog().findViewById(R.id.w_text) != null);
		click(dialog(), R.id.w_own);
		waitToast(R.string.cannot_open_native);
		click(dialog(), R.id.w_text);
		Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/* edited", view.getType() + " " + read(new File(view.getData().getPath()), ""));
	}

	@Test
	public void addFilesAndEntriesToOtherPanelsZip() throws Exception {
		File dir = tmp.newFolder("home");
		File t = zip(new File(dir, "t.zip"), "b.txt", "b", "q/", "");
		write(new File(dir, "b.txt"), "new b");
		write(new File(dir, "f/1.txt"), "1");
		new File(dir, "f/e").mkdirs();
		zip(new File(dir, "s.zip"), "s/y.txt", "y", "s/z.txt", "z", "B.TXT", "s");
		start(dir);
		Main.switchPanel(false);
		other(dir);
		FileBrowser o = open(Main.rightPanel, "t.zip");
		tap(o, entry(o, "q/"));
		// q/ exists only as an empty folder entry, so only ".." is listed.
		shows(o, "[..]");
		Main.switchPanel(true);
		FileBrowser p = Main.leftPanel;
		// a local folder, stored, into the folder shown there
		assertEquals(str(R.string.add), text(menu(p, row(p, "f"), 0), R.id.textView7));
		click(dialog(), R.id.menu_copy);
		Dialog d = dialog();
		// The target field is filled with the path of the archive open in the other panel.
		assertEquals(t.getPath(), text(d, R.id.editText1));
		// Ticking the check box stores the files, which unzip shows as "(stored)"; the empty
		// folder e still gets its own entry.
		click(d, R.id.checkBox1);
		click(d, R.id.ok);
		waitToast(R.string.add_s);
		shows(o, "[.., q/f/]");
		assertEquals("{b.txt=b, q/=, q/f/1.txt(stored)=1, q/f/e/=}", unzip(t));
		// a clashing name at the root: skipped, then overwritten
		Main.switchPanel(false);
		back();
		// Back in the right panel leaves q/ for the archive root.
		shows(o, "[.., q/, b.txt]");
		Main.switchPanel(true);
		for (int radio : new int[] { R.id.radioButton2, R.id.radioButton1 }) {
			click(menu(p, row(p, "b.txt"), R.id.menu_copy), radio);
			click(dialog(), R.id.ok);
			waitToast(R.string.add_s);
			// radioButton2 skips the clashing b.txt and radioButton1 overwrites it with the local
			// file; the regex pulls the value after "b.txt=" out of the unzip text.
			assertEquals(radio == R.id.radioButton1 ? "new b" : "b", unzip(t).replaceAll(".*b.txt=([^,]*).*", "$1"));
		}
		// entries of another zip, copied raw; the clashing "B.TXT" skipped
		open(p, "s.zip");
		// Turns on range selection, so the two taps select s/ and B.TXT.
		click(R.id.tb_range);
		tap(p, entry(p, "s/"));
		tap(p, entry(p, "B.TXT"));
		d = menu(p, entry(p, "s/"), 0);
		assertEquals("2" + str(R.string.filesize) + str(R.string.add), text(d, R.id.pop_title) + text(d, R.id.textView7));
		click(d, R.id.menu_copy);
		d = dialog();
		// The copy is raw, so the options under linearLayout2 are hidden.
		assertEquals(View.GONE, d.findViewById(R.id.linearLayout2).getVisibility());
		click(d, R.id.radioButton2);
		click(d, R.id.ok);
		waitToast(R.string.add_s);
		// B.TXT is skipped as clashing with b.txt although the case differs, while s/y.txt and
		// s/z.txt are added.
		assertEquals("{b.txt=new b, q/=, q/f/1.txt(stored)=1, q/f/e/=, s/y.txt=y, s/z.txt=z}", unzip(t));
		shows(o, "[.., q/, s/, b.txt]");
		// Adding ends select mode in the source panel.
		assertFalse(p.adapter.selectMode);
	}

	@Test
	public void removeAndRenameEntries() throws Exception {
		File dir = tmp.newFolder("home");
		File t = zip(new File(dir, "t.zip"), "a/", "", "a/x.txt", "x", "a/s/y.txt", "y", "b.txt", "b", "c.txt", "c", "d.txt", "d");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		assertEquals(str(R.string.askremove), text(menu(p, entry(p, "b.txt"), R.id.menu_delete), R.id.msg));
		click(dialog(), R.id.button1);
		waitToast(R.string.remove_s);
		shows(p, "[.., a/, c.txt, d.txt]");
		// Deleting removes the entry from the archive itself.
		assertEquals("{a/=, a/s/y.txt=y, a/x.txt=x, c.txt=c, d.txt=d}", unzip(t));
		// a file, then a folder with what is in it
		for (String[] r : new String[][] { { "c.txt", "c.txt", "e.txt" }, { "a/", "a", "z" } }) {
			Dialog d = menu(p, entry(p, r[0]), R.id.menu_rename);
			assertEquals(r[1], text(d, R.id.editText1));
			((EditText) d.findViewById(R.id.editText1)).setText(r[2]);
			click(d, R.id.ok);
			waitToast(R.string.rename_s);
		}
		shows(p, "[.., z/, d.txt, e.txt]");
		// Renaming a folder moves each entry under it; the explicit "a/" entry does not come back
		// as "z/".
		assertEquals("{d.txt=d, e.txt=c, z/s/y.txt=y, z/x.txt=x}", unzip(t));
		// a folder and a file together
		click(R.id.tb_range);
		// Rows 1 and 2 are z/ and d.txt, so the folder and all under it go together with the file.
		tap(p, 1);
		tap(p, 2);
		click(menu(p, 1, R.id.menu_delete), R.id.button1);
		waitToast(R.string.remove_s);
		shows(p, "[.., e.txt]");
		assertEquals("{e.txt=c}", unzip(t));
		// a folder holds the backup's name: the archive can't become the backup, and stays as it was
		File bak = new File(dir, "t.zip.bak");
		assertTrue(bak.delete());
		// Makes t.zip.bak a folder that is not empty, so the archive cannot be renamed to that
		// name.
		write(new File(bak, "keep"), "");
		click(menu(p, entry(p, "e.txt"), R.id.menu_delete), R.id.button1);
		// The rename failure is shown as the exception text in a toast.
		waitUntil(() -> toast() != null && toast().matches("java.io.IOException: can't rename file: .*/t.zip"));
		// The failed rename leaves the archive unchanged.
		assertEquals("{e.txt=c}", unzip(t));
	}

	@Test
	public void createZipFromOneOrSeveralItems() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "f/1.txt"), "1");
		new File(dir, "f/e").mkdirs();
		write(new File(dir, "g.txt"), "g");
		start(dir);
		FileBrowser p = Main.leftPanel;
		// In a folder listing, a plain folder's menu shows the compression label.
		assertEquals(str(R.string.compression), text(menu(p, row(p, "f"), 0), R.id.textView4));
		Dialog d = menu(p, row(p, "f"), R.id.menu_zip);
		// For one item, the default name is the item's name plus ".zip" in the same folder.
		assertEquals(dir.getCanonicalPath() + "/f.zip", text(d, R.id.editText1));
		// linearLayout3 is hidden when only one item is compressed.
		assertEquals(View.GONE, d.findViewById(R.id.linearLayout3).getVisibility());
		((EditText) d.findViewById(R.id.editText2)).setText("1");
		click(d, R.id.ok);
		waitUntil(() -> row(p, "f.zip") > 0);
		// Entries are named under the folder's own name; the empty folder e gets a folder entry.
		assertEquals("{f/1.txt=1, f/e/=}", unzip(new File(dir, "f.zip")));
		// an existing name is refused and the dialog stays
		d = menu(p, row(p, "f"), R.id.menu_zip);
		click(d, R.id.ok);
		waitToast(R.string.file_exists);
		// The existing f.zip is refused with a toast, and the dialog stays open.
		assertTrue(d.isShowing());
		click(d, R.id.cancel);
		// several, named after the folder, stored
		click(R.id.tb_range);
		click(R.id.tb_range);
		tap(p, row(p, "f"));
		tap(p, row(p, "g.txt"));
		d = menu(p, row(p, "g.txt"), R.id.menu_zip);
		// For several items the default name comes from the folder that holds them, here "home".
		assertEquals(dir.getCanonicalPath() + "/home.zip", text(d, R.id.editText1));
		click(d, R.id.checkBox1);
		click(d, R.id.ok);
		waitUntil(() -> row(p, "home.zip") > 0);
		// The check box makes every file stored, as in the add dialog.
		assertEquals("{f/1.txt(stored)=1, f/e/=, g.txt(stored)=g}", unzip(new File(dir, "home.zip")));
	}
}
