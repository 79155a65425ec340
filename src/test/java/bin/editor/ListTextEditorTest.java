package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The string-list editor: a binary XML's strings and decoded source, and a dex's string pool. */
public class ListTextEditorTest extends AppTest {
	static final String NS = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";

	/** Compiles a manifest and a layout with aapt and copies both binary XML files into dir. */
	void compile(File dir) throws Exception {
		File s = tmp.newFolder(), apk = new File(s, "out.apk");
		write(new File(s, "AndroidManifest.xml"), "<manifest" + NS + " package=\"com.ex.app\"><application android:label=\"Demo\"/></manifest>");
		write(new File(s, "res/layout/main.xml"), "<LinearLayout" + NS + " android:orientation=\"vertical\"><TextView"
				+ " android:text=\"Hello\" android:textSize=\"12sp\" android:layout_width=\"@android:dimen/app_icon_size\"/></LinearLayout>");
		assertEquals(0, aapt("package", "-f", "-M", s + "/AndroidManifest.xml", "-S", s + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).waitFor());
		try (ZipFile z = new ZipFile(apk)) {
			Files.copy(z.getInputStream(z.getEntry("AndroidManifest.xml")), new File(dir, "AndroidManifest.xml").toPath());
			Files.copy(z.getInputStream(z.getEntry("res/layout/main.xml")), new File(dir, "main").toPath());
		}
	}

	static Process aapt(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(args));
		cmd.add(0, "aapt");
		return new ProcessBuilder(cmd).redirectErrorStream(true).start();
	}

	/** What `aapt dump xmltree` prints for a binary XML file, put into an apk as AndroidManifest.xml. */
	String dump(File xml) throws Exception {
		File apk = new File(tmp.newFolder(), "t.apk");
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(apk.toPath()))) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(Files.readAllBytes(xml.toPath()));
		}
		Process p = aapt("dump", "xmltree", apk.getPath(), "AndroidManifest.xml");
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/** The activity Main (or another activity) started last, created as the system would. */
	static <T extends Activity> T started(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	static List<String> rows(ListView l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			r.add(l.getItemAtPosition(i).toString());
		return r;
	}

	/** Taps the row with that text, types the new text into the edit dialog and presses OK. */
	static void edit(ListTextEditor e, String from, String to) {
		ListView l = e.getListView();
		int i = rows(l).indexOf(from);
		l.performItemClick(l.getChildAt(i), i, i);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(to);
		click(d, R.id.ok);
		assertEquals(to, l.getItemAtPosition(i));
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	ListTextEditor open(String name) {
		tap(Main.leftPanel, row(Main.leftPanel, name));
		return started(main, ListTextEditor.class);
	}

	@Test
	public void binaryXmlStringsEditedAndSavedAfterAskingOnBack() throws Exception {
		File dir = tmp.newFolder("home"), f = new File(dir, "AndroidManifest.xml");
		compile(dir);
		start(dir);
		ListTextEditor e = open("AndroidManifest.xml");
		assertTrue(rows(e.getListView()).containsAll(List.of("com.ex.app", "Demo", "label", "manifest")));
		edit(e, "Demo", "Demo app \u00e9");
		back(e);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.is_save), text(d, R.id.msg));
		click(d, R.id.button1);
		assertTrue(e.isFinishing());
		assertTrue(dump(f), dump(f).contains("A: android:label(0x01010001)=\"Demo app \u00e9\" (Raw: \"Demo app \u00e9\")"));
		assertTrue(dump(f).contains("A: package=\"com.ex.app\""));
		// tapped again: the decoder reads the saved file
		assertTrue(rows(open("AndroidManifest.xml").getListView()).contains("Demo app \u00e9"));
	}

	@Test
	public void leavingWithEditsAsksAndBrokenFileIsRefused() throws Exception {
		File dir = tmp.newFolder("home"), f = new File(dir, "AndroidManifest.xml");
		compile(dir);
		byte[] before = Files.readAllBytes(f.toPath());
		write(new File(dir, "bad.xml"), "\u0003\u0000\u0008\u0000 broken");
		start(dir);
		ListTextEditor e = open("AndroidManifest.xml");
		// OK on the unchanged text is no edit: Back leaves at once
		edit(e, "Demo", "Demo");
		back(e);
		assertTrue(e.isFinishing());
		e = open("AndroidManifest.xml");
		edit(e, "Demo", "Other");
		back(e);
		click(dialog(), R.id.cancel);
		assertFalse(e.isFinishing());
		back(e);
		click(dialog(), R.id.button2);
		assertTrue(e.isFinishing());
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));

		tap(Main.leftPanel, row(Main.leftPanel, "bad.xml"));
		Intent i = shadowOf(main).getNextStartedActivity();
		ListTextEditor bad = Robolectric.buildActivity(ListTextEditor.class, i).create().get();
		assertTrue(bad.isFinishing());
		assertNotNull(toast());

		// a lone surrogate in "Demo" (aapt's pool is UTF-16) reads as U+FFFD; other strings still save
		String s = new String(before, "ISO-8859-1");
		int at = s.indexOf("D\0e\0m\0o\0");
		s = s.substring(0, at) + "\0\u00d8" + s.substring(at + 2);
		Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
		e = open("AndroidManifest.xml");
		assertTrue(rows(e.getListView()).contains("\ufffdmo"));
		edit(e, "com.ex.app", "com.ex.other");
		back(e);
		click(dialog(), R.id.button1);
		assertTrue(dump(f).contains("A: package=\"com.ex.other\""));
	}

	@Test
	public void sourceOfDotlessLayoutShownIndentedAndSavedBesideIt() throws Exception {
		File dir = tmp.newFolder("home");
		compile(dir);
		start(dir);
		// no extension: the open-as menu's xml button
		tap(Main.leftPanel, row(Main.leftPanel, "main"));
		click(dialog(), R.id.w_xml);
		ListTextEditor e = started(main, ListTextEditor.class);
		shadowOf(e).clickMenuItem(R.string.view_src);
		ViewXmlSrc v = started(e, ViewXmlSrc.class);
		String src = ((TextView) v.findViewById(R.id.editText2)).getText().toString();
		assertTrue(src, src.contains("\n<LinearLayout" + NS + " android:orientation=\"1\">\n"
				+ "    <TextView android:textSize=\"12.0sp\" android:layout_width=\"@0x01050000\" android:text=\"Hello\" />\n"
				+ "</LinearLayout>\n"));
		File out = new File(dir, "main_src");
		out.mkdir();
		shadowOf(v).clickMenuItem(R.string.save_src);
		assertEquals(main.getString(R.string.save_f), toast());
		out.delete();
		shadowOf(v).clickMenuItem(R.string.save_src);
		assertEquals(main.getString(R.string.saved_to) + out.getPath(), toast());
		assertEquals(src, new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void dexStringPoolEditedAndSavedByClassEditor() throws Exception {
		File dir = tmp.newFolder("home"), s = tmp.newFolder(), dex = new File(dir, "classes.dex");
		write(new File(s, "A.smali"), ".class public LA;\n.super Ljava/lang/Object;\n.method public static a()Ljava/lang/String;\n"
				+ ".registers 1\nconst-string v0, \"Hi\"\nconst-string v0, \"Bye\"\nreturn-object v0\n.end method\n");
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = dex.getPath();
		assertTrue(Smali.assemble(o, s + "/A.smali"));
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		click(dialog(), R.id.button2);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		ClassList list = started(main, ClassList.class);
		list.getListView().performItemClick(null, 1, 1);
		ListTextEditor e = started(list, ListTextEditor.class);
		assertEquals(List.of("Bye", "Hi"), rows(e.getListView()));
		edit(e, "Hi", "Hello there");
		shadowOf(e).clickMenuItem(R.string.save);
		assertEquals(main.getString(R.string.save_s), toast());
		back(e);
		assertTrue(e.isFinishing());
		assertTrue(ClassList.modified);
		shadowOf(list).clickMenuItem(R.string.save);
		waitUntil(list::isFinishing);
		List<String> strings = new ArrayList<>(DexFileFactory.loadDexFile(dex, Opcodes.getDefault()).getStringSection());
		assertTrue(strings.toString(), strings.contains("Hello there") && strings.contains("Bye") && !strings.contains("Hi"));
	}
}
