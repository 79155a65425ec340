/*
 * Robolectric tests of the file menu that a long press opens in a FileBrowser panel. Each test
 * works on a home folder holding a.txt, c.txt and d/sub/b.txt, with the right panel showing a dest
 * folder. Helpers long-press rows, tap menu buttons, answer the overwrite prompt, and wait for
 * toasts or the locate colour. The tests cover single items and selections for copy, move,
 * clipboard paste, delete, rename, links, permissions, owner, properties, send, open and
 * bookmarks. Root tests point the rootcheck.su property at stubs/su, and noRoot clears it after
 * every test.
 */
package app.apk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import bin.editor.AppTest;
import bin.editor.Main;

import com.yuewen.mt.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FileMenuTest extends AppTest {
	/**
	 * Canonical paths, so they equal the panel paths, which the tests compare as plain strings.
	 */
	File home, dest;
	FileBrowser l, r;

	/** Main on home (a.txt, c.txt, d/sub/b.txt), the right panel on dest; root through stubs/su. */
	void open(boolean root) throws Exception {
		// Must be set before start(home), so the app already sees the stub from its first moment.
		if (root)
			System.setProperty("rootcheck.su", new File("stubs/su").getAbsolutePath());
		home = tmp.newFolder("home").getCanonicalFile();
		dest = tmp.newFolder("dest").getCanonicalFile();
		write(new File(home, "a.txt"), "aaa");
		write(new File(home, "c.txt"), "ccc");
		write(new File(home, "d/sub/b.txt"), "bbb");
		start(home);
		l = Main.leftPanel;
		r = Main.rightPanel;
		go(r, dest);
	}

	/**
	 * Runs after every test, so one root test's stub never carries into the next.
	 */
	@After
	public void noRoot() {
		System.clearProperty("rootcheck.su");
	}

	static void go(FileBrowser panel, File dir) throws Exception {
		// Lets any listing already running finish first, so the new load does not overlap it.
		waitUntil(() -> !panel.progressView.isShown());
		panel.loadPath(dir.getPath() + "/");
		// Panel paths end with a slash, so dest is matched as ".../dest/". The spinner must also
		// be gone, so the rows are in place.
		waitUntil(() -> panel.path.equals(dir.getPath() + "/") && !panel.progressView.isShown());
	}

	/** Long-presses the row of that name in the panel; returns the dialog shown last. */
	static Dialog press(FileBrowser panel, String name) {
		ShadowToast.reset();
		ListView list = panel.listView;
		int p = row(panel, name);
		// Calls the listener directly with a freshly built row view, as the list itself would on a
		// long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
		// Runs the queued main-looper work, so the menu is showing before dialog() reads it.
		ShadowLooper.idleMainLooper();
		return dialog();
	}

	/** The menu of the left panel's item (or selection) and a tap on its button. */
	static Dialog menu(String name, int button) {
		click(press(Main.leftPanel, name), button);
		return dialog();
	}

	static void select(FileBrowser panel, String... names) {
		// In select mode, each tap adds a row to the selection instead of opening it.
		panel.adapter.selectMode = true;
		for (String n : names)
			tap(panel, row(panel, n));
	}

	String s(int id) {
		return main.getString(id);
	}

	static String read(File dir, String name) {
		try {
			return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
		} catch (Exception e) {
			// Returns null instead of throwing when the file is missing, so tests can assert on
			// contents directly.
			return null;
		}
	}

	/** The menu's button, then OK in the confirm dialog it asks. */
	static void confirm(String name, int button) {
		click(menu(name, button), R.id.button1);
	}

	void waitToast(int id) throws Exception {
		waitUntil(() -> s(id).equals(toast()));
	}

	/** Waits for the overwrite prompt about name and answers it with the button. */
	void answer(String name, int button) throws Exception {
		// The overwrite prompt is the showing dialog that has a button4. Its message must be the
		// name followed by the exist string.
		waitUntil(() -> dialog().findViewById(R.id.button4) != null && dialog().isShowing());
		assertEquals(name + s(R.string.exist), text(dialog(), R.id.msg));
		click(dialog(), button);
	}

	/** Whether the row is in the locate colour, as a panel marks new items. */
	static boolean located(FileBrowser panel, String name) {
		int p = row(panel, name);
		// A name that is not listed (p < 0) or a row out of view gives false, not an exception.
		View v = p < 0 ? null : panel.listView.getChildAt(p - panel.listView.getFirstVisiblePosition());
		return v != null && ((ViewHolder) v.getTag()).nameView.getCurrentTextColor() == Main.instance.getColor(R.color.locate);
	}

	@Test
	public void menuForOneSeveralAndParent() throws Exception {
		open(false);
		// e.apk is created after start, so reload lists it. Its menu later offers uncompress where
		// a.txt's offers compression.
		write(new File(home, "e.apk"), "x");
		l.reload();
		waitUntil(() -> row(l, "e.apk") >= 0);
		Dialog m = press(l, "a.txt");
		assertEquals("a.txt", text(m, R.id.pop_title));
		assertEquals(View.VISIBLE, m.findViewById(R.id.menu_send).getVisibility());
		assertEquals(s(R.string.compression), text(m, R.id.textView4));
		// Tapping the title copies the item name to the clipboard and toasts about it.
		click(m, R.id.pop_title);
		assertEquals(s(R.string.copyToClipboard), toast());
		assertEquals("a.txt", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// For a folder the send button is INVISIBLE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, press(l, "d").findViewById(R.id.menu_send).getVisibility());
		assertEquals(s(R.string.uncompress), text(press(l, "e.apk"), R.id.textView4));
		m.dismiss();
		select(l, "a.txt", "d");
		m = press(l, "a.txt");
		// With two items selected the title is the count, "2" followed by the filesize string.
		// Open is no longer clickable, while move still is.
		assertEquals("2" + s(R.string.filesize), text(m, R.id.pop_title));
		assertFalse(m.findViewById(R.id.menu_open).isClickable());
		assertTrue(m.findViewById(R.id.menu_move).isClickable());
	}

	@Test
	public void copyToOtherPanelWithOverwritePrompt() throws Exception {
		open(false);
		Dialog c = menu("d", R.id.menu_copy);
		// The prompt names the other panel's path, with its trailing slash, as the target.
		assertEquals(s(R.string.askCopy) + "\n" + dest.getPath() + "/", text(c, R.id.msg));
		click(c, R.id.button1);
		assertEquals(s(R.string.copying), text(dialog(), R.id.title));
		waitUntil(() -> located(r, "d"));
		assertEquals("bbb", read(dest, "d/sub/b.txt"));
		// Copying keeps the source.
		assertTrue(new File(home, "d/sub/b.txt").exists());
		assertEquals(s(R.string.copy_s), toast());

		// Both names now exist in dest holding "old", so every copy below meets the overwrite
		// prompt.
		write(new File(dest, "a.txt"), "old");
		write(new File(dest, "c.txt"), "old");
		confirm("a.txt", R.id.menu_copy);
		answer("a.txt", R.id.button3); // skip
		waitToast(R.string.copy_s);
		assertEquals("old", read(dest, "a.txt"));
		select(l, "a.txt", "c.txt");
		confirm("a.txt", R.id.menu_copy);
		answer("a.txt", R.id.button4); // skip all
		// After skip all, c.txt is skipped with no second prompt. The run counts as done only once
		// select mode has ended.
		waitUntil(() -> s(R.string.copy_s).equals(toast()) && !l.adapter.selectMode);
		assertEquals("old", read(dest, "c.txt"));
		select(l, "a.txt", "c.txt");
		confirm("a.txt", R.id.menu_copy);
		answer("a.txt", R.id.button2); // overwrite all
		waitToast(R.string.copy_s);
		assertEquals("aaa", read(dest, "a.txt"));
		assertEquals("ccc", read(dest, "c.txt"));
		write(new File(dest, "a.txt"), "old");
		confirm("a.txt", R.id.menu_copy);
		// Cancel stops the whole run and keeps dest's old file.
		answer("a.txt", R.id.cancel);
		waitToast(R.string.cancelOperation);
		assertEquals("old", read(dest, "a.txt"));
		assertEquals(1, dest.list((d, n) -> n.startsWith("a.txt")).length); // no temp file left

		// With both panels on home, source and target are the same folder, and copy refuses with
		// copy_n.
		go(r, home);
		menu("a.txt", R.id.menu_copy);
		assertEquals(s(R.string.copy_n), toast());
	}

	@Test
	public void moveToOtherPanel() throws Exception {
		open(false);
		confirm("d", R.id.menu_move);
		assertEquals(s(R.string.moving), text(dialog(), R.id.title));
		// A move counts as done only when the toast shows, d is marked in the right panel, and d
		// has left the left panel.
		waitUntil(() -> s(R.string.move_s).equals(toast()) && located(r, "d") && row(l, "d") < 0);
		assertEquals("bbb", read(dest, "d/sub/b.txt"));
		assertFalse(new File(home, "d").exists());
		write(new File(dest, "a.txt"), "old");
		confirm("a.txt", R.id.menu_move);
		answer("a.txt", R.id.button3);
		waitToast(R.string.move_s);
		assertEquals("old", read(dest, "a.txt"));
		confirm("a.txt", R.id.menu_move);
		answer("a.txt", R.id.cancel);
		waitToast(R.string.cancelOperation);
		assertTrue(new File(home, "a.txt").exists());
		confirm("a.txt", R.id.menu_move);
		waitUntil(() -> dialog().findViewById(R.id.button4) != null);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		click(shown.get(shown.size() - 2), R.id.cancel); // the progress dialog's cancel under the prompt, then overwrite
		click(dialog(), R.id.button1);
		waitToast(R.string.cancelOperation);
		// The cancel pressed beneath the prompt wins over the overwrite chosen after it, so dest
		// keeps "old".
		assertEquals("old", read(dest, "a.txt"));
		confirm("a.txt", R.id.menu_move);
		// button1 overwrites: a.txt leaves home and dest gets "aaa".
		answer("a.txt", R.id.button1);
		waitUntil(() -> !new File(home, "a.txt").exists());
		assertEquals("aaa", read(dest, "a.txt"));
	}

	@Test
	public void clipboardCopyCutClearAndPaste() throws Exception {
		open(false);
		// A long press on copy puts the item on the app's file clipboard instead of copying it at
		// once.
		press(l, "a.txt").findViewById(R.id.menu_copy).performLongClick();
		assertEquals(s(R.string.copy_file), toast());
		Main.switchPanel(false);
		// Long-pressing ".." in the other panel pastes there. A pasted copy leaves home's a.txt in
		// place.
		press(r, "..");
		waitUntil(() -> located(r, "a.txt"));
		assertEquals("aaa", read(dest, "a.txt"));
		assertTrue(new File(home, "a.txt").exists());

		Main.switchPanel(true);
		// A long press on move cuts d, so the paste below moves it out of home.
		press(l, "d").findViewById(R.id.menu_move).performLongClick();
		assertEquals(s(R.string.move_file), toast());
		Main.switchPanel(false);
		press(r, "..");
		waitUntil(() -> row(r, "d") >= 0 && !new File(home, "d").exists());
		assertEquals("bbb", read(dest, "d/sub/b.txt"));

		Main.switchPanel(true);
		Dialog m = press(l, "c.txt");
		m.findViewById(R.id.menu_copy).performLongClick();
		// A long press on delete empties the clipboard that c.txt was just put on.
		m.findViewById(R.id.menu_delete).performLongClick();
		assertEquals(s(R.string.clear_file), toast());
		Main.switchPanel(false);
		// With nothing to paste, no new dialog appears, so dialog() still returns the old menu.
		assertSame(m, press(r, "..")); // nothing pasted
	}

	@Test
	public void deleteWithConfirm() throws Exception {
		open(false);
		Dialog c = menu("d", R.id.menu_delete);
		assertEquals(s(R.string.askremove), text(c, R.id.msg));
		click(c, R.id.button1);
		waitUntil(() -> row(l, "d") < 0);
		assertFalse(new File(home, "d").exists());
		assertEquals(s(R.string.remove_s), toast());
	}

	@Test
	public void renameOneAndBatch() throws Exception {
		open(false);
		Dialog d = menu("a.txt", R.id.menu_rename);
		EditText e = (EditText) d.findViewById(R.id.editText1);
		assertEquals("a.txt", e.getText().toString());
		// c.txt already exists, so the rename toasts a conflict and the dialog stays open for
		// another try.
		e.setText("c.txt");
		click(d, R.id.ok);
		assertEquals(s(R.string.file_name_conflicts), toast());
		// A.txt differs from a.txt only in case, and the rename accepts it.
		e.setText("A.txt");
		click(d, R.id.ok);
		waitUntil(() -> row(l, "A.txt") >= 0);
		assertEquals("aaa", read(home, "A.txt"));
		assertFalse(new File(home, "a.txt").exists());
		d = menu("A.txt", R.id.menu_rename);
		((EditText) d.findViewById(R.id.editText1)).setText("n.txt");
		click(d, R.id.ok);
		waitUntil(() -> row(l, "n.txt") >= 0);
		assertEquals(s(R.string.rename_s), toast());

		select(l, "n.txt", "c.txt");
		d = menu("c.txt", R.id.menu_rename);
		((EditText) d.findViewById(R.id.editText1)).setText("(P)_(O)(S)");
		((EditText) d.findViewById(R.id.editText2)).setText("n");
		((EditText) d.findViewById(R.id.editText3)).setText("x");
		// Batch rename with pattern (P)_(O)(S), where editText2 and editText3 turn n into x. The
		// expected results are c_1.txt and x_2.txt.
		click(d, R.id.ok);
		waitUntil(() -> row(l, "c_1.txt") >= 0 && row(l, "x_2.txt") >= 0);
		assertEquals(s(R.string.rename_s), toast());
		// d_1 already exists, so d's new name collides and the failure dialog lists d. x_2.txt
		// still becomes x_2_2, without its extension, because the pattern has no (S).
		write(new File(home, "d_1"), "");
		select(l, "x_2.txt", "d");
		d = menu("d", R.id.menu_rename);
		((EditText) d.findViewById(R.id.editText1)).setText("(P)_(O)");
		click(d, R.id.ok);
		waitUntil(() -> s(R.string.rename_f2).equals(text(dialog(), R.id.title)));
		assertEquals("d", text(dialog(), R.id.msg));
		assertTrue(new File(home, "x_2_2").exists());
	}

	@Test
	public void linkOneInPlaceAndSeveralAcross() throws Exception {
		open(false);
		// Linking a selection into the other panel asks for no names. a.txt and folder d get links
		// of the same names in dest.
		select(l, "a.txt", "d");
		confirm("a.txt", R.id.menu_link);
		waitToast(R.string.link_s);
		assertEquals("aaa", read(dest, "a.txt"));
		assertTrue(Files.isSymbolicLink(new File(dest, "d").toPath()));
		select(l, "a.txt", "c.txt");
		confirm("a.txt", R.id.menu_link);
		// a.txt already exists in dest, so only that item fails and is listed, while c.txt is
		// still linked.
		waitUntil(() -> s(R.string.link_f).equals(text(dialog(), R.id.title)));
		assertEquals("a.txt", text(dialog(), R.id.msg));
		assertEquals("ccc", read(dest, "c.txt"));
		dialog().dismiss();
		// With both panels on home, a single link asks for a name and proposes new_ plus the item
		// name.
		go(r, home);
		Dialog l = menu("c.txt", R.id.menu_link);
		EditText e = (EditText) l.findViewById(R.id.editText1);
		assertEquals("new_c.txt", e.getText().toString());
		e.setText("a.txt");
		click(l, R.id.ok);
		// An existing name is refused with link_exists, and nothing is created.
		assertEquals(s(R.string.link_exists), toast());
		e.setText("new_c.txt");
		click(l, R.id.ok);
		assertEquals(s(R.string.link_s), toast());
		assertEquals("ccc", read(home, "new_c.txt"));
		assertTrue(Files.isSymbolicLink(new File(home, "new_c.txt").toPath()));
	}

	@Test
	public void permissionsAndOwnerWithRoot() throws Exception {
		open(true);
		Dialog p = menu("a.txt", R.id.menu_permissions);
		// pertext shows the symbolic form, then the octal one. checkBox3 moves 644 to 744.
		assertTrue(text(p, R.id.pertext).startsWith("rw-r--r--"));
		assertTrue(text(p, R.id.pertext).endsWith("644"));
		click(p, R.id.checkBox3);
		assertTrue(text(p, R.id.pertext).endsWith("744"));
		click(p, R.id.ok);
		assertEquals(s(R.string.per_s), toast());
		assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, "a.txt").toPath())));
		select(l, "c.txt", "d");
		p = menu("c.txt", R.id.menu_permissions);
		// With c.txt and d selected, checkBox9 starts checked. OK then gives c.txt execute and
		// leaves d at rwxrwxrwx.
		assertTrue(((CheckBox) p.findViewById(R.id.checkBox9)).isChecked());
		click(p, R.id.ok);
		waitToast(R.string.per_s);
		assertTrue(new File(home, "c.txt").canExecute());
		assertEquals("rwxrwxrwx", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(home, "d").toPath())));

		// textView12 in the properties dialog opens the owner dialog, titled with the file name.
		click(menu("c.txt", R.id.menu_properties), R.id.textView12);
		Dialog o = dialog();
		assertEquals("c.txt", text(o, R.id.title));
		((Spinner) o.findViewById(R.id.spinner2)).setSelection(1);
		click(o, R.id.ok);
		assertEquals(s(R.string.ch_s), toast());
	}

	@Test
	public void ownerAndGroupNotListedAreKept() throws Exception {
		open(true);
		java.nio.file.Path c = new File(home, "c.txt").toPath();
		// Owner and group 12345 are set before the dialog opens, so OK with nothing chosen must
		// keep both.
		Files.setAttribute(c, "unix:uid", 12345);
		Files.setAttribute(c, "unix:gid", 12345);
		click(menu("c.txt", R.id.menu_properties), R.id.textView12);
		click(dialog(), R.id.ok); // nothing chosen: nothing changes
		assertEquals(12345, Files.getAttribute(c, "unix:uid"));
		click(menu("c.txt", R.id.menu_properties), R.id.textView12);
		((Spinner) dialog().findViewById(R.id.spinner2)).setSelection(1);
		click(dialog(), R.id.ok);
		assertEquals(s(R.string.ch_s), toast());
		assertEquals(12345, Files.getAttribute(c, "unix:uid"));
		// Picking position 1 in spinner2 changes only the group, to 1000, while the owner stays
		// 12345.
		assertEquals(1000, Files.getAttribute(c, "unix:gid"));
	}

	@Test
	public void propertiesPermissionsAndOwnerWithoutRoot() throws Exception {
		open(false); // the device's plain shell (stubs/sh) answers the properties' ls
		Dialog f = menu("a.txt", R.id.menu_properties);
		// Size shows as 3B(3), followed by the mode and the owner name that the host file system
		// reports.
		assertEquals("3B(3) rw-r--r-- " + Files.getOwner(new File(home, "a.txt").toPath()).getName(),
				text(f, R.id.textView3) + " " + text(f, R.id.textView5) + " " + text(f, R.id.textView6));
		Dialog d = menu("d", R.id.menu_properties);
		assertEquals(s(R.string.dir) + " rwxr-xr-x", text(d, R.id.textView2) + " " + text(d, R.id.textView5));
		// Folder totals fill in later, so the test waits for textView8 and textView9 to reach 1
		// and for the size to start with 3B, the size of b.txt.
		waitUntil(() -> text(d, R.id.textView8).equals("1") && text(d, R.id.textView9).equals("1") && text(d, R.id.textView3).startsWith("3B"));
		click(menu("c.txt", R.id.menu_properties), R.id.textView12);
		assertEquals("c.txt", text(dialog(), R.id.title));
		((Spinner) dialog().findViewById(R.id.spinner1)).setSelection(1);
		click(dialog(), R.id.ok);
		// Without root, an owner change fails with ch_f. Adding execute fails with per_f and
		// leaves the mode as it was.
		assertEquals(s(R.string.ch_f), toast());
		Dialog p = menu("a.txt", R.id.menu_permissions);
		click(p, R.id.checkBox3);
		click(p, R.id.ok);
		assertEquals(s(R.string.per_f), toast());
		assertFalse(new File(home, "a.txt").canExecute());
	}

	@Test
	public void propertiesOfOneAndSeveral() throws Exception {
		open(true);
		Dialog p = menu("a.txt", R.id.menu_properties);
		assertEquals("a.txt", text(p, R.id.textView0));
		assertEquals(home.getPath() + "/", text(p, R.id.textView1));
		assertEquals(s(R.string.file), text(p, R.id.textView2));
		assertEquals("3B(3)", text(p, R.id.textView3));
		assertEquals("rw-r--r--", text(p, R.id.textView5));
		assertEquals(Files.getOwner(new File(home, "a.txt").toPath()).getName(), text(p, R.id.textView6));
		// tableRow7 is hidden for a single file.
		assertEquals(View.GONE, p.findViewById(R.id.tableRow7).getVisibility());
		Dialog d = menu("d", R.id.menu_properties);
		assertEquals(s(R.string.dir), text(d, R.id.textView2));
		waitUntil(() -> text(d, R.id.textView8).equals("1") && text(d, R.id.textView9).equals("1") && text(d, R.id.textView3).startsWith("3B"));
		d.dismiss();
		select(l, "a.txt", "d");
		Dialog q = menu("a.txt", R.id.menu_properties);
		assertEquals(home.getPath() + "/", text(q, R.id.textView1));
		// For a.txt and d together the size is 6B, that is a.txt plus b.txt at 3 bytes each, and
		// textView3 and textView4 both reach 2.
		waitUntil(() -> text(q, R.id.textView2).startsWith("6B") && text(q, R.id.textView3).equals("2") && text(q, R.id.textView4).equals("2"));
	}

	@Test
	public void sendOneOrSeveral() throws Exception {
		open(false);
		menu("a.txt", R.id.menu_send);
		// The started intent carries the send intent in EXTRA_INTENT. One text file gives
		// ACTION_SEND with type text/plain.
		Intent i = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("text/plain", i.getType());
		select(l, "a.txt", "c.txt");
		menu("a.txt", R.id.menu_send);
		i = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
		// Two files give ACTION_SEND_MULTIPLE, with both in EXTRA_STREAM.
		assertEquals(2, i.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		select(l, "d");
		menu("a.txt", R.id.menu_send);
		// With folder d selected, sending is refused and no activity starts.
		assertEquals(s(R.string.cannot_send_dir), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void openFolderOrFileAndTapByType() throws Exception {
		open(false);
		write(new File(home, "x.bin"), "x");
		l.reload();
		waitUntil(() -> row(l, "x.bin") >= 0);
		Dialog w = menu("x.bin", R.id.menu_open);
		// w_default hands the file to the system through ACTION_VIEW. w_own lists the app's own
		// openers, among them w_dex and w_text.
		click(w, R.id.w_default);
		Intent i = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getData().getPath().endsWith("/x.bin"));
		click(menu("x.bin", R.id.menu_open), R.id.w_own);
		assertNotNull(dialog().findViewById(R.id.w_dex));
		click(dialog(), R.id.w_text);
		assertEquals("x.bin", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
		// A tap opens a.txt at once, while x.bin brings up the opener choice.
		tap(l, row(l, "a.txt"));
		assertEquals("a.txt", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
		tap(l, row(l, "x.bin"));
		assertNotNull(dialog().findViewById(R.id.w_dex));
		// Opening a folder from the menu enters it in the same panel.
		menu("d", R.id.menu_open);
		waitUntil(() -> l.path.endsWith("/d/") && row(l, "sub") >= 0);
	}

	@Test
	public void bookmarkOneOrSeveral() throws Exception {
		open(false);
		menu("a.txt", R.id.menu_add);
		assertEquals(s(R.string.addbookmark_s), toast());
		menu("a.txt", R.id.menu_add);
		// Adding the same path again gives addbookmark_e.
		assertEquals(s(R.string.addbookmark_e), toast());
		select(l, "c.txt", "d");
		menu("c.txt", R.id.menu_add);
		assertEquals(s(R.string.addbookmark_s), toast());
		// Bookmarks are kept in the bookmarks preference as one string holding each full path.
		String kept = Main.prefs.getString("bookmarks", "");
		for (String n : new String[] { "a.txt", "c.txt", "d" })
			assertTrue(kept.contains(home.getPath() + "/" + n));
	}
}
