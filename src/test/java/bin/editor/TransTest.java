/*
 * Exercises the Trans screen on three kinds of input: a resources.arsc taken from an APK that aapt
 * builds, a dex assembled with smali, and the XML files of an APK. Each test starts Main on a temp
 * folder, taps the file and follows the started activities by hand with started(). It then reads
 * the list through rows(), edits lines with edit() and selects rows through the bottom bar. Saving
 * is checked by reading the written file back with aapt dump or baksmali. The online test points
 * the trans.* URL properties at a TranslateServer on a free port and clears them in finally.
 */
package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jf.baksmali.Baksmali;
import org.jf.baksmali.BaksmaliOptions;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import translate.TranslateServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The translation screen over a resource table, a dex and an APK's XML files; online translation against the local stand-in. */
public class TransTest extends AppTest {
	/**
	 * The android namespace declaration that aapt needs on each root element using android:
	 * attributes.
	 */
	static final String NS = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";

	/** aapt's APK of a manifest and res files (name, text pairs). */
	File apk(File out, String manifest, String... res) throws Exception {
		// res is read in pairs, a path under res/ and then that file's content, so it must hold an
		// even count.
		File s = tmp.newFolder();
		write(new File(s, "AndroidManifest.xml"), "<manifest" + NS + " package=\"com.ex.app\">" + manifest + "</manifest>");
		for (int i = 0; i < res.length; i += 2)
			write(new File(s, "res/" + res[i]), res[i + 1]);
		// Builds against the host's framework-res.apk so that android: attributes resolve;
		// output() fails the test with aapt's messages on a non-zero exit.
		output("aapt", "package", "-f", "-M", s + "/AndroidManifest.xml", "-S", s + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath());
		return out;
	}

	static String output(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor so that a full pipe cannot stall the process; the
		// output also serves as the assert message.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	static <T extends Activity> T started(Activity from, Class<T> c) throws Exception {
		// Waits until from has started something, checks that it is c, and builds c from that
		// intent.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** The rows as shown: "source" alone, or "source>translation"; a * marks a selected row. */
	static String rows(Trans t) {
		ListView l = t.getListView();
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView a = v.findViewById(R.id.textView2), b = v.findViewById(R.id.textView3);
			// A row counts as selected when its source text has a ColorDrawable background with a
			// non-zero colour; the translation part shows only while textView3 is visible.
			boolean mark = a.getBackground() instanceof ColorDrawable && ((ColorDrawable) a.getBackground()).getColor() != 0;
			r.add((mark ? "*" : "") + a.getText() + (b.getVisibility() == View.VISIBLE ? ">" + b.getText() : ""));
		}
		return r.toString();
	}

	static void pick(Trans t, int... positions) {
		ListView l = t.getListView();
		for (int p : positions)
			l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		// Each tap goes through the adapter's own row view, and the looper is idled once after all
		// the taps.
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of the bottom bar, which must be on show. */
	static void bar(Trans t, int id) {
		// Because bar asserts visibility first, each call also checks which bar is on show.
		assertTrue(t.findViewById(id).isShown());
		t.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		// A fresh RoboMenu is filled by onPrepareOptionsMenu, and the item goes straight to
		// onOptionsItemSelected; the tests pass string ids such as R.string.save as item ids.
		a.onPrepareOptionsMenu(m);
		MenuItem item = m.findItem(id);
		assertNotNull(item);
		a.onOptionsItemSelected(item);
	}

	void toasted(int id) throws Exception {
		// The toast text is polled for, since a save can finish after the call that starts it.
		waitUntil(() -> main.getString(id).equals(toast()));
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Opens line p, types the text and presses OK; gives the editor's title and source. */
	static String edit(Trans t, int p, String text) {
		pick(t, p);
		Dialog d = dialog();
		// The title is the resource name, empty for dex strings, and editText2 holds the source
		// text; both are read before the new text is typed.
		String shown = text(d, R.id.title) + "|" + text(d, R.id.editText2);
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		click(d, R.id.ok);
		return shown;
	}

	static void filter(Trans t, String text, boolean inverted) {
		// radio1 inverts the filter, keeping the rows that do not contain the text.
		menu(t, R.string.filtrate);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		((RadioButton) d.findViewById(inverted ? R.id.radio1 : R.id.radio0)).setChecked(true);
		click(d, R.id.ok);
	}

	@Test
	public void tableStringsEditSelectFilterAndSave() throws Exception {
		File dir = tmp.newFolder("home"), f = new File(dir, "resources.arsc");
		File a = apk(new File(tmp.newFolder(), "a.apk"), "", "values/v.xml", "<resources><string name=\"app\">Open</string>"
				+ "<string name=\"hi\">Hello</string><string-array name=\"days\"><item>Mon</item><item>Tue</item></string-array></resources>",
				"values-zh-rCN/v.xml", "<resources><string name=\"app\">打开文件</string></resources>");
		// Only the table is copied out of the APK, so the panel opens it as a bare resources.arsc.
		try (ZipFile z = new ZipFile(a)) {
			Files.copy(z.getInputStream(z.getEntry("resources.arsc")), f.toPath());
		}
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "resources.arsc"));
		ArscList list = started(main, ArscList.class);
		// Position 2 in ArscList opens Trans on the table's strings.
		list.getListView().performItemClick(null, 2, 2);
		Trans t = started(list, Trans.class);
		// The first level lists config sections, and tapping values shows its four strings, the
		// array's items included.
		assertEquals("[values, values-zh-rCN]", rows(t));
		// The online button is hidden for a resource table.
		assertFalse(t.findViewById(R.id.bar_online).isShown());
		pick(t, 0);
		assertEquals("[Open>Open, Hello>Hello, Mon>Mon, Tue>Tue]", rows(t));
		// The editor shows the name hi and the source Hello, and 嘿 then becomes its translation.
		assertEquals("hi|Hello", edit(t, 1, "嘿"));
		assertEquals("[Open>Open, Hello>嘿, Mon>Mon, Tue>Tue]", rows(t));

		// select: taps toggle, and the mode ends with nothing selected; the range from anchor 3 up to 1; all; invert
		bar(t, R.id.bar_select);
		pick(t, 0, 2);
		assertEquals("[*Open>Open, Hello>嘿, *Mon>Mon, Tue>Tue]", rows(t));
		pick(t, 0, 2);
		// Toggling rows 0 and 2 off again leaves none selected, and the select button is back, so
		// the mode ended.
		assertTrue(t.findViewById(R.id.bar_select).isShown());
		bar(t, R.id.bar_range);
		pick(t, 3, 1);
		// Anchor 3 and then 1 selects rows 1 to 3, whichever way round.
		assertEquals("[Open>Open, *Hello>嘿, *Mon>Mon, *Tue>Tue]", rows(t));
		bar(t, R.id.bar_all);
		assertEquals("[*Open>Open, *Hello>嘿, *Mon>Mon, *Tue>Tue]", rows(t));
		bar(t, R.id.bar_invert);
		assertEquals("[Open>Open, Hello>嘿, Mon>Mon, Tue>Tue]", rows(t));
		bar(t, R.id.bar_invert);
		assertEquals("[*Open>Open, *Hello>嘿, *Mon>Mon, *Tue>Tue]", rows(t));
		pick(t, 0, 1, 2, 3);

		// filter: contains, does not contain, then a tap opens the right line; empty shows all
		filter(t, "o", false);
		// Matching is case-sensitive: Hello and Mon hold a small o, while Open has only a capital
		// O and stays out.
		assertEquals("[Hello>嘿, Mon>Mon]", rows(t));
		filter(t, "o", true);
		assertEquals("[Open>Open, Tue>Tue]", rows(t));
		// Row 1 of the filtered list is Tue, and the editor opens it under the array's name, days.
		assertEquals("days|Tue", edit(t, 1, "Dienstag"));
		bar(t, R.id.bar_range);
		pick(t, 0, 1);
		filter(t, "", false);
		// The range 0 to 1 in the filtered list took only its two rows, Open and Tue, so once the
		// filter is cleared Hello and Mon stay unselected.
		assertEquals("[*Open>Open, Hello>嘿, Mon>Mon, *Tue>Dienstag]", rows(t));
		pick(t, 0, 3);

		menu(t, R.string.save);
		assertEquals(main.getString(R.string.save_s), toast());
		// a range anchored on row 3, then back: the shorter section starts with no selection
		bar(t, R.id.bar_range);
		pick(t, 3);
		back(t);
		assertEquals("[values, values-zh-rCN]", rows(t));
		pick(t, 1);
		assertEquals("[打开文件>打开文件]", rows(t));
		assertTrue(t.findViewById(R.id.bar_select).isShown());
		// Don't save goes back to the sections
		edit(t, 0, "x");
		back(t);
		// button2 is Don't save: the edit x is dropped and the sections show again.
		click(dialog(), R.id.button2);
		assertEquals("[values, values-zh-rCN]", rows(t));
		back(t);
		assertTrue(t.isFinishing());
		ShadowToast.reset();
		// ArscList's save writes resources.arsc and keeps the old file as resources.arsc.bak.
		menu(list, R.string.save);
		toasted(R.string.save_s);
		assertTrue(new File(dir, "resources.arsc.bak").exists());
		File z = new File(tmp.newFolder(), "t.apk");
		// aapt dump reads APKs, so the new table is wrapped in a zip of its own.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(z.toPath()))) {
			out.putNextEntry(new ZipEntry("resources.arsc"));
			out.write(Files.readAllBytes(f.toPath()));
		}
		String dump = output("aapt", "dump", "--values", "resources", z.getPath());
		// The dump must hold both edits and the untouched Open, and neither the discarded x nor
		// any Bad entry.
		assertTrue(dump, dump.contains("\"嘿\"") && dump.contains("\"Dienstag\"") && dump.contains("\"Open\"") && !dump.contains("\"x\"") && !dump.contains("Bad"));
	}

	/** A dex whose methods m0, m1, ... load the strings, with debug info, a try, an annotation and a field "name". */
	File dex(File out, String... strings) throws Exception {
		// Each string gets its own method with a .line, a named parameter and local, and a try
		// range whose handler is its own end label. The patcher therefore meets debug info and a
		// catch table around each const-string, while the Signature annotation and the field's
		// initial value add more strings to the pool.
		StringBuilder sb = new StringBuilder(".class public LA;\n.super Ljava/lang/Object;\n.implements Ljava/lang/Runnable;\n.source \"A.java\"\n"
				+ ".annotation system Ldalvik/annotation/Signature;\nvalue = {\"Ljava/lang/Object;\", \"Ljava/lang/Runnable;\"}\n.end annotation\n"
				+ ".field public static name:Ljava/lang/String; = \"Hello\"\n.method public run()V\n.registers 1\nreturn-void\n.end method\n");
		for (int i = 0; i < strings.length; i++)
			sb.append(".method public static m" + i + "(I)Ljava/lang/String;\n.registers 2\n.param p0, \"count\"\n.line " + (i + 3) + "\nconst-string v0, \""
					+ strings[i] + "\"\n.local v0, \"text\":Ljava/lang/String;\n:a\ninvoke-virtual {v0}, Ljava/lang/String;->length()I\n:b\n"
					+ ".catch Ljava/lang/Exception; {:a .. :b} :b\nreturn-object v0\n.end method\n");
		File s = write(new File(tmp.newFolder(), "A.smali"), sb.toString());
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = out.getPath();
		// Smali.assemble returns false when the source fails to assemble.
		assertTrue(Smali.assemble(o, s.getPath()));
		return out;
	}

	/** Taps the dex in the panel and picks translation mode. */
	Trans openDex(File dir) throws Exception {
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		// Tapping a dex offers a choice, and button1 is translation mode.
		assertEquals(main.getString(R.string.translation_model), text(dialog(), R.id.button1));
		click(dialog(), R.id.button1);
		return started(main, Trans.class);
	}

	/** The dex as baksmali reads it back. */
	String smali(File dex) throws Exception {
		File out = tmp.newFolder();
		// One job thread; the single class comes out as A.smali.
		assertTrue(Baksmali.disassembleDexFile(DexFileFactory.loadDexFile(dex, Opcodes.getDefault()), out, 1, new BaksmaliOptions()));
		return new String(Files.readAllBytes(new File(out, "A.smali").toPath()), "UTF-8");
	}

	@Test
	public void dexStringsSavedThroughPatcherAndLeavingAsks() throws Exception {
		File dir = tmp.newFolder("home"), f = dex(new File(dir, "classes.dex"), "Hello world", "name", "Open file");
		byte[] old = Files.readAllBytes(f.toPath());
		// cut.dex is the first 300 bytes of the same dex, used for the failure case later.
		Files.write(new File(dir, "cut.dex").toPath(), Arrays.copyOf(old, 300));
		Trans t = openDex(dir);
		// Only the texts loaded by const-string are rows, in code-point order, so the capitalised
		// ones come first and name comes last; the field's value Hello is not a row.
		assertEquals("[Hello world>Hello world, Open file>Open file, name>name]", rows(t));
		// A dex string has no resource name, so the title part is empty.
		assertEquals("|name", edit(t, 2, "Good night"));
		edit(t, 0, "Zzz");
		// Back with edits asks: cancel stays, Save writes and leaves
		back(t);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.is_save), text(d, R.id.msg));
		click(d, R.id.cancel);
		assertFalse(t.isFinishing());
		back(t);
		click(dialog(), R.id.button1);
		waitUntil(t::isFinishing);
		assertEquals(main.getString(R.string.save_s), toast());
		File bak = new File(dir, "classes.dex.bak");
		assertArrayEquals(old, Files.readAllBytes(bak.toPath()));
		// The baksmali output of the old and new files may differ only in the two loaded strings.
		// The field keeps the name name even though code also loaded that same text.
		assertEquals(smali(bak).replace("\"Hello world\"", "\"Zzz\"").replace("v0, \"name\"", "v0, \"Good night\""), smali(f));
		byte[] b = Files.readAllBytes(f.toPath());
		java.util.zip.Adler32 sum = new java.util.zip.Adler32();
		// The dex header checksum at offset 8 is an Adler-32 over everything from offset 12 on,
		// stored little-endian; the masked int compares as unsigned.
		sum.update(b, 12, b.length - 12);
		assertEquals(sum.getValue(), java.nio.ByteBuffer.wrap(b, 8, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL);

		// the new dex opens again
		t = openDex(dir);
		// Reopened, the list is sorted again: Good night, Open file, Zzz.
		assertEquals("[Good night>Good night, Open file>Open file, Zzz>Zzz]", rows(t));
		// a cut dex ends in an error message
		tap(Main.leftPanel, row(Main.leftPanel, "cut.dex"));
		click(dialog(), R.id.button1);
		// A truncated dex ends in a dialog with the exception text, and no Trans is started.
		waitUntil(() -> dialog().isShowing() && dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).contains("Exception"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// the folder moved away, saving fails and the edits stay until Don't save
		edit(t, 0, "x");
		// With the folder renamed away, the save fails and leaving still asks about the unsaved
		// edit.
		assertTrue(dir.renameTo(new File(dir + "2")));
		menu(t, R.string.save);
		toasted(R.string.save_f);
		back(t);
		// Don't save discards the edit and leaves.
		click(dialog(), R.id.button2);
		assertTrue(t.isFinishing());
	}

	@Test
	public void apkXmlStringsShownAndWrittenBack() throws Exception {
		File dir = tmp.newFolder("home"), f = apk(new File(dir, "demo.apk"), "<application android:label=\"Demo\"/>", "layout/main.xml",
				"<LinearLayout" + NS + " android:orientation=\"vertical\"><TextView android:text=\"Hello\" android:hint=\"Open file\"/>"
						+ "<Button android:text=\"Hello\" android:textSize=\"12sp\"/></LinearLayout>");
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		click(dialog(), R.id.xmltrans);
		Trans t = started(main, Trans.class);
		// Rows are grouped by file: each XML's path is a header followed by its strings. Hello
		// appears twice in main.xml but is listed once.
		assertEquals("[AndroidManifest.xml, Demo>Demo, res/layout/main.xml, Hello>Hello, Open file>Open file]", rows(t));
		pick(t, 2);
		// Tapping a file header opens ViewXmlSrc with the decoded XML as text.
		ViewXmlSrc v = started(t, ViewXmlSrc.class);
		String src = ((TextView) v.findViewById(R.id.editText2)).getText().toString();
		assertTrue(src, src.contains("<TextView") && src.contains("android:text=\"Hello\"") && src.contains("android:hint=\"Open file\""));
		bar(t, R.id.bar_range);
		pick(t, 1, 3);
		// The range from 1 to 3 leaves out the header at 2.
		assertEquals("[AndroidManifest.xml, *Demo>Demo, res/layout/main.xml, *Hello>Hello, Open file>Open file]", rows(t));
		// With both rows toggled off, nothing stays selected and the mode ends, so the next taps
		// open the editor.
		pick(t, 1, 3);
		edit(t, 1, "演示");
		edit(t, 3, "Hallo Welt");
		// a cancelled rewrite leaves the APK as it was
		byte[] before = Files.readAllBytes(f.toPath());
		menu(t, R.string.save);
		// Cancelling the rewrite gives both the save_f and cancelOperation toasts, and the APK's
		// bytes stay as they were.
		click(dialog(), R.id.cancel);
		toasted(R.string.save_f);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.cancelOperation)));
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));
		menu(t, R.string.save);
		toasted(R.string.save_s);
		assertTrue(new File(dir, "demo.apk.bak").exists());
		String xml = output("aapt", "dump", "xmltree", f.getPath(), "res/layout/main.xml");
		// Both uses of Hello carry the new text; splitting on it gives one more piece than there
		// are matches, so 2 means two.
		assertEquals(xml, 2, xml.split("Raw: \"Hallo Welt\"").length - 1);
		// The untranslated hint and the non-string textSize are kept as aapt compiled them.
		assertTrue(xml, xml.contains("\"Open file\"") && xml.contains("textSize(0x01010095)=(type 0x5)0xc02"));
		xml = output("aapt", "dump", "xmltree", f.getPath(), "AndroidManifest.xml");
		assertTrue(xml, xml.contains("\"演示\""));
	}

	/** The online dialog filled in and OK pressed; gives the progress dialog. */
	static Dialog online(Trans t, int from, int to, int service, boolean skip, boolean selected) {
		bar(t, R.id.bar_online);
		Dialog d = dialog();
		// The three spinners are the source language, the target language and the service, each
		// set by index.
		int[] spinners = { R.id.spinner1, R.id.spinner2, R.id.spinner3 }, values = { from, to, service };
		for (int i = 0; i < 3; i++)
			((Spinner) d.findViewById(spinners[i])).setSelection(values[i]);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(skip);
		// checkBox2, for the selected lines only, is hidden while the select button shows, that
		// is, while no selection mode is on.
		CheckBox only = d.findViewById(R.id.checkBox2);
		assertEquals(t.findViewById(R.id.bar_select).isShown(), only.getVisibility() != View.VISIBLE);
		only.setChecked(selected);
		click(d, R.id.ok);
		assertFalse(d.isShowing());
		return dialog();
	}

	@Test
	public void onlineTranslationAgainstLocalStandIn() throws Exception {
		TranslateServer server = new TranslateServer(0);
		System.setProperty("trans.baidu", server.url("/transapi"));
		System.setProperty("trans.google", server.url("/translate_a/single"));
		try {
			File dir = tmp.newFolder("home");
			dex(new File(dir, "classes.dex"), "Hello world", "Open file", "Good morning", "Save");
			Trans t = openDex(dir);
			// Baidu, English to Chinese, the selected lines only
			bar(t, R.id.bar_select);
			pick(t, 0, 2);
			Dialog p = online(t, 2, 0, 0, true, true);
			waitUntil(() -> !p.isShowing());
			// The progress message reads total/done, here 2 of 2.
			assertEquals("2/2", text(p, R.id.msg));
			assertEquals("[*Good morning>好早上, Hello world>Hello world, *Open file>打开文件, Save>Save]", rows(t));
			// Google, auto to Russian, every line not yet translated
			pick(t, 0, 2);
			Dialog g = online(t, 0, 2, 1, true, false);
			waitUntil(() -> !g.isShowing());
			assertEquals("[Good morning>好早上, Hello world>привет мир, Open file>打开文件, Save>сохранить]", rows(t));
			// the choices are remembered
			bar(t, R.id.bar_online);
			Dialog d = dialog();
			assertEquals(main.getString(R.string.google_translate), ((Spinner) d.findViewById(R.id.spinner3)).getSelectedItem());
			click(d, R.id.cancel);
			assertFalse(d.isShowing());

			// a failed request ends the run with its error; a cancel stops after the line under way
			server.failures = 1;
			Dialog f = online(t, 2, 1, 0, false, false);
			waitUntil(() -> !f.isShowing());
			// The failed request's exception text becomes the toast.
			assertEquals("java.io.IOException: HTTP 500", toast());
			server.delay = 3000;
			Dialog c = online(t, 0, 1, 1, false, false);
			assertEquals("4/0", text(c, R.id.msg));
			// The request count so far: two selected lines, two lines left untranslated, one
			// failed request and now the first of this run make six.
			waitUntil(() -> server.requests == 6);
			click(c, R.id.cancel);
			waitUntil(() -> !c.isShowing());
			assertEquals(main.getString(R.string.cancelOperation), toast());
			// The cancelled run finished the line under way, giving 4/1, and started no further
			// request.
			assertEquals("4/1", text(c, R.id.msg));
			// That line is Good morning, now holding the English text the server returned.
			assertEquals("[Good morning>good morning, Hello world>привет мир, Open file>打开文件, Save>сохранить]", rows(t));
			assertEquals(6, server.requests);
			// saved, then saved again in the same session
			menu(t, R.string.save);
			toasted(R.string.save_s);
			ShadowToast.reset();
			edit(t, 3, "Exit");
			menu(t, R.string.save);
			toasted(R.string.save_s);
			// A second save in the same session must keep the earlier edits. baksmali writes some
			// pool strings escaped, so the expected texts are given in that same form.
			String code = smali(new File(dir, "classes.dex"));
			for (String x : new String[] { "good morning", "\\u043f\\u0440\\u0438\\u0432\\u0435\\u0442 \\u043c\\u0438\\u0440", "\\u6253\\u5f00\\u6587\\u4ef6", "Exit" })
				assertTrue(x + " in " + code, code.contains("const-string v0, \"" + x + "\""));
		} finally {
			System.clearProperty("trans.baidu");
			System.clearProperty("trans.google");
			// The properties are cleared and the server stopped whatever the test's outcome.
			server.stop();
		}
	}
}
