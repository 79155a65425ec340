/*
 * Drives the resource-table editor the way a user does, from a tap in Main's file panel. A small
 * APK is built with aapt, and its table is opened from a plain file or from inside that APK listed
 * as a zip. The tests tap rows, press back, pick menu items and fill dialogs, then check the rows,
 * titles, dialogs and toasts. After each save, the written table is packed with the manifest into
 * a fresh APK. Both aapt and aapt2 must dump it with the edited values and without "Bad" in their
 * output.
 */
package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.apk.FileBrowser;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ArscListTest extends AppTest {

	/** An APK made by aapt: strings (one with a bold span, one also in zh-rCN), a colour, an integer, an array and a style. */
	File apk(File out) throws Exception {
		// Sources go in a fresh folder, so the only files aapt sees are this manifest and the two
		// values folders.
		File s = tmp.newFolder();
		write(new File(s, "AndroidManifest.xml"), "<manifest package=\"com.ex.app\"/>");
		write(new File(s, "res/values/v.xml"), "<resources><string name=\"app\">Demo</string><string name=\"hi\">Say <b>hello</b> now</string>"
				+ "<color name=\"red\">#ffff0000</color><integer name=\"count\">42</integer>"
				+ "<string-array name=\"days\"><item>Mon</item><item>Tue</item></string-array>"
				+ "<style name=\"S\"><item name=\"android:textColor\">#ff00ff00</item><item name=\"android:textSize\">12sp</item></style>"
				+ "<style name=\"E\"/><item type=\"id\" name=\"x\"/></resources>");
		write(new File(s, "res/values-zh-rCN/v.xml"), "<resources><string name=\"app\">Demo zh</string></resources>");
		// The framework package is passed as an include, so the android:textColor and
		// android:textSize attributes of style S resolve.
		run(new File(s, "log"), "aapt", "package", "-f", "-M", s + "/AndroidManifest.xml", "-S", s + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
		return out;
	}

	/** Runs a tool, its output (errors included) in a file; gives that text. */
	static String run(File out, String... cmd) throws Exception {
		// A nonzero exit code fails the test. The tool's standard error is merged into the same
		// file, so its messages show up in the returned text.
		assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start().waitFor());
		return new String(Files.readAllBytes(out.toPath()));
	}

	/** What `aapt dump --values resources` and `aapt2 dump resources` say of the APK with this table in it (errors included). */
	String dump(File apk, File arsc) throws Exception {
		// The test APK holds only two entries: the source APK's manifest and the table being
		// checked, so the dump describes that table alone.
		File z = new File(tmp.newFolder(), "t.apk");
		try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
			out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			out.write(in.getInputStream(in.getEntry("AndroidManifest.xml")).readAllBytes());
			out.putNextEntry(new ZipEntry("resources.arsc"));
			// A null table means the APK's own resources.arsc is used, as when that APK has itself
			// been written back.
			out.write(arsc == null ? table(apk) : Files.readAllBytes(arsc.toPath()));
		}
		// Each tool writes to its own file beside the APK, and the two dumps are joined into one
		// string for the contains checks.
		return run(new File(z + ".1"), "aapt", "dump", "--values", "resources", z.getPath()) + run(new File(z + ".2"), "aapt2", "dump", "resources", z.getPath());
	}

	static byte[] table(File apk) throws Exception {
		try (ZipFile z = new ZipFile(apk)) {
			return z.getInputStream(z.getEntry("resources.arsc")).readAllBytes();
		}
	}

	static List<String> rows(ArscList a) {
		List<String> l = new ArrayList<>();
		// Each row is taken as its adapter item's string form, so a row prints as whatever that
		// item's toString gives.
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			l.add(String.valueOf(a.getListAdapter().getItem(i)));
		return l;
	}

	/** Taps rows one after the other; gives the rows shown then. */
	static String pick(ArscList a, int... positions) {
		ListView list = a.getListView();
		// All taps happen before the looper is idled, so one call can walk down several levels,
		// for example package, type, config and entry.
		for (int p : positions)
			list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		ShadowLooper.idleMainLooper();
		return rows(a).toString();
	}

	static void back(ArscList a, int times) {
		for (int i = 0; i < times; i++) {
			// A key-down and a key-up are both sent for each press, so the activity sees a
			// complete back press.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of the options menu as it is offered now. */
	static void menu(ArscList a, int id) {
		RoboMenu m = new RoboMenu(a);
		// The menu is rebuilt with onPrepareOptionsMenu on an empty RoboMenu, so only items
		// offered in the current state can be found. A missing item fails the assertion rather
		// than being selected as null.
		a.onPrepareOptionsMenu(m);
		MenuItem item = m.findItem(id);
		assertNotNull(item);
		a.onOptionsItemSelected(item);
		ShadowLooper.idleMainLooper();
	}

	static String title(ArscList a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	/** Types the text into the latest dialog's field and presses a button; gives the dialog. */
	static Dialog enter(String text, int button) {
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		click(d, button);
		return d;
	}

	ArscList opened(boolean forResult) throws Exception {
		// Activities started for a result are kept apart from plain starts, so the matching queue
		// is polled. Only the plain queue is consumed here; a for-result intent stays queued after
		// this call.
		waitUntil(() -> (forResult ? shadowOf(main).peekNextStartedActivityForResult() : shadowOf(main).peekNextStartedActivity()) != null);
		Intent i = forResult ? shadowOf(main).peekNextStartedActivityForResult().intent : shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ArscList.class, i).setup().visible().get();
	}

	@Test
	public void browseEditValuesAndSave() throws Exception {
		File dir = tmp.newFolder("home");
		File f = new File(dir, "resources.arsc"), apk = apk(new File(tmp.newFolder(), "a.apk"));
		Files.write(f.toPath(), table(apk));
		byte[] old = Files.readAllBytes(f.toPath());
		write(new File(dir, "bad.arsc"), "not a table");
		start(dir);
		// A file that is not a table should give an error dialog whose message contains "Invalid
		// chunk type". The wait checks the message view exists before reading it.
		tap(Main.leftPanel, row(Main.leftPanel, "bad.arsc"));
		waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).contains("Invalid chunk type"));
		dialog().dismiss();

		tap(Main.leftPanel, row(Main.leftPanel, "resources.arsc"));
		ArscList a = opened(false);
		assertEquals("[String pool, Search strings, Translate, com.ex.app] ARSC editor", rows(a) + " " + title(a));
		// Row 3 is the package. It lists its types, and the title becomes the path of what is
		// open.
		assertEquals("[attr, string, color, integer, array, style, id] /com.ex.app/", pick(a, 3) + " " + title(a));
		// A type's rows are its configurations: an empty name for the default, then zh-rCN.
		assertEquals("[, zh-rCN]", pick(a, 1));
		assertEquals("[app] /com.ex.app/string/zh-rCN/", pick(a, 1) + " " + title(a));
		pick(a, 0);
		assertEquals("app Demo zh", text(dialog(), R.id.title) + " " + text(dialog(), R.id.editText1));
		enter("Yan shi", R.id.ok);
		// One back press returns from zh-rCN's entries to the configuration list, so row 0 then
		// opens the default strings.
		back(a, 1);
		assertEquals("[app, hi]", pick(a, 0));
		pick(a, 1);
		// The styled string is edited as plain text. The dump later shows the bold span kept at
		// b:4,8, which is chars 4 to 8 of "Say hello there": "Say " takes indices 0 to 3 and
		// "hello" takes 4 to 8.
		assertEquals("Say hello now", text(dialog(), R.id.editText1));
		enter("Say hello there", R.id.ok);
		assertFalse(dialog().isShowing());

		// a colour in the picker; an integer, where a word is refused
		back(a, 2);
		// Two presses climb from the entries through the configurations to the types. Type row 2
		// (color), then the default configuration, gives the single entry.
		assertEquals("[red]", pick(a, 2, 0));
		pick(a, 0);
		Dialog c = dialog();
		assertEquals("red ffff0000", text(c, R.id.title) + " " + text(c, R.id.preview));
		// Setting the four bars to alpha 0x80, red 0x12, green 0x34 and blue 0x56 makes the
		// preview read 80123456, which the dump shows as #80123456.
		int[] argb = { 0x80, 0x12, 0x34, 0x56 }, bars = { R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4 };
		for (int i = 0; i < 4; i++)
			((SeekBar) c.findViewById(bars[i])).setProgress(argb[i]);
		assertEquals("80123456", text(c, R.id.preview));
		click(c, R.id.ok);
		back(a, 2);
		pick(a, 3, 0, 0);
		assertEquals("count 42", text(dialog(), R.id.title) + " " + text(dialog(), R.id.editText1));
		// A word is refused: the dialog stays open and a toast asks to check the input. A hex
		// literal is accepted and closes it.
		assertTrue(enter("forty", R.id.ok).isShowing());
		assertEquals(main.getString(R.string.please_check_input), toast());
		assertFalse(enter("0x100", R.id.ok).isShowing());

		// an array's and a style's items
		back(a, 2);
		// The title keeps an empty segment for the default configuration, hence the double slash
		// before the entry name.
		assertEquals("[Mon, Tue] /com.ex.app/array//days/", pick(a, 4, 0, 0) + " " + title(a));
		pick(a, 1);
		// The edit is cancelled, so Tue is still found in the dump.
		enter("Dienstag", R.id.cancel);
		back(a, 3);
		// Style S's rows are its two items; the second is the colour, shown in the colour picker.
		assertEquals("[3074, ff00ff00] /com.ex.app/style//S/", pick(a, 5, 0, 0) + " " + title(a));
		pick(a, 1);
		assertEquals("ff00ff00", text(dialog(), R.id.preview));
		click(dialog(), R.id.cancel);
		// an empty style has no data; ids are not opened
		back(a, 1);
		// Style E has no items, so a no_data toast appears and no dialog opens.
		pick(a, 1);
		assertEquals(main.getString(R.string.no_data), toast());
		// The latest dialog is remembered, so the test can show that tapping an id entry opens
		// none.
		Dialog last = dialog();
		back(a, 2);
		assertEquals("[x]", pick(a, 6, 0));
		pick(a, 0);
		assertSame(last, dialog());

		menu(a, R.string.save);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		assertFalse(a.isFinishing());
		// Saving keeps the original bytes in a .bak beside the table, and the editor stays open.
		assertArrayEquals(old, Files.readAllBytes(new File(dir, "resources.arsc.bak").toPath()));
		String out = dump(apk, f);
		for (String s : new String[] { "(string16) \"Yan shi\"", "(styled string) \"Say hello there\" b:4,8", "(color) #80123456", "t=0x10 d=0x00000100",
				"(string16) \"Tue\"", "(color) #ff00ff00" })
			assertTrue(s + " in " + out, out.contains(s));
		assertFalse(out, out.contains("Bad"));
	}

	@Test
	public void stringPoolFilterSearchAndSaveOnLeaving() throws Exception {
		File dir = tmp.newFolder("home");
		File f = new File(dir, "resources.arsc"), apk = apk(new File(tmp.newFolder(), "a.apk"));
		Files.write(f.toPath(), table(apk));
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "resources.arsc"));
		ArscList a = opened(false);
		// The pool lists every string in pool order, including the span name b and an empty
		// string.
		assertEquals("[Say hello now, Demo, Mon, Tue, , Demo zh, b] String pool", pick(a, 0) + " " + title(a));
		pick(a, 1);
		// The dialog is titled with the name of the resource that uses the string.
		assertEquals("app Demo", text(dialog(), R.id.title) + " " + text(dialog(), R.id.editText1));
		enter("Demo2", R.id.ok);
		assertEquals("[Say hello now, Demo2, Mon, Tue, , Demo zh, b]", rows(a).toString());
		menu(a, R.string.filtrate);
		assertEquals(main.getString(R.string.filtrate), text(dialog(), R.id.title));
		enter("MO", R.id.ok);
		// The filter ignores case: MO matches Demo2, Mon and Demo zh.
		assertEquals("[Demo2, Mon, Demo zh]", rows(a).toString());
		// Rows of a filtered list still open the right string: row 2 here is Demo zh, not the
		// pool's third string.
		pick(a, 2);
		assertEquals("Demo zh", text(dialog(), R.id.editText1));
		click(dialog(), R.id.cancel);
		// an empty filter leaves the pool
		menu(a, R.string.filtrate);
		enter("", R.id.ok);
		assertEquals("[String pool, Search strings, Translate, com.ex.app] ARSC editor", rows(a) + " " + title(a));

		pick(a, 1);
		assertEquals(main.getString(R.string.search_string), text(dialog(), R.id.title));
		// The search also ignores case. Its result dialog is titled with the array holding the
		// string.
		enter("tUe", R.id.ok);
		assertEquals("[Tue] Search strings", rows(a) + " " + title(a));
		pick(a, 0);
		assertEquals("days", text(dialog(), R.id.title));
		enter("Tuesday", R.id.ok);
		assertEquals("[Tuesday]", rows(a).toString());
		// A back press from the search results returns to the top list, not to a level below it.
		back(a, 1);
		assertEquals("[String pool, Search strings, Translate, com.ex.app]", rows(a).toString());

		// leaving with edits asks; cancel stays, Save writes and closes
		back(a, 1);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.is_save), text(d, R.id.msg));
		// Cancel in the ask-to-save dialog keeps the editor open. The next back press asks again,
		// and button1 saves and finishes.
		click(d, R.id.cancel);
		assertFalse(a.isFinishing());
		back(a, 1);
		click(dialog(), R.id.button1);
		waitUntil(a::isFinishing);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		String out = dump(apk, f);
		assertTrue(out, out.contains("(string16) \"Demo2\"") && out.contains("(string16) \"Tuesday\"") && !out.contains("Bad"));
	}

	@Test
	public void arscOfApkOpenedAsZipIsWrittenBack() throws Exception {
		File dir = tmp.newFolder("home");
		File apk = apk(new File(dir, "demo.apk"));
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		click(dialog(), R.id.look);
		FileBrowser p = Main.leftPanel;
		// The panel must be in zip listing mode, list resources.arsc, and have its progress view
		// hidden before the row can be tapped.
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.toString().contains("resources.arsc") && p.progressView.getVisibility() != 0);
		int r = -1;
		// The last row whose name equals resources.arsc is the one tapped.
		for (int i = 0; i < p.zipList.size(); i++)
			if (p.zipList.get(i).toString().equals("resources.arsc"))
				r = i;
		tap(p, r);
		ArscList a = opened(true);
		// Package, then type row 3 (integer), the default configuration and count.
		pick(a, 3, 3, 0, 0);
		enter("7", R.id.ok);
		// Don't save: the archive is left alone
		menu(a, R.string.exit);
		// Button2 leaves without saving. No result is fed back to Main, so the APK is not touched.
		click(dialog(), R.id.button2);
		assertTrue(a.isFinishing());
		// opened again, saved, then written back
		tap(p, r);
		// The first for-result intent is still queued, because opened only peeks. It is removed
		// here so the next peek finds the new one.
		shadowOf(main).getNextStartedActivityForResult();
		a = opened(true);
		pick(a, 3, 3, 0, 0);
		enter("7", R.id.ok);
		menu(a, R.string.exit);
		click(dialog(), R.id.button1);
		waitUntil(a::isFinishing);
		// Handing Main the editor's result makes it ask whether to update the archive with the
		// changed entry. Button1 writes it back.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.file_changed, "resources.arsc"), text(d, R.id.msg));
		click(d, R.id.button1);
		waitUntil(() -> main.getString(R.string.update_s).equals(toast()));
		String out = dump(apk, null);
		assertTrue(out, out.contains("t=0x10 d=0x00000007"));
	}
}
