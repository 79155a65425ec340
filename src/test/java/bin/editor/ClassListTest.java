package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuewen.mt.R;

import app.apk.FileBrowser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dex class editor on a dex the test assembles with smali, opened by a tap on classes.dex in Main's panel. */
public class ClassListTest extends AppTest {
	static final String HELLO = ".class public La/b/Hello;\n.super Ljava/lang/Object;\n.implements Ljava/lang/Runnable;\n.source \"Hello.java\"\n"
			+ ".field public static final NAME:Ljava/lang/String; = \"hi\"\n.field static COUNT:I = 0x7\n.field private x:I\n"
			+ ".method public constructor <init>()V\n.registers 1\ninvoke-direct {p0}, Ljava/lang/Object;-><init>()V\nreturn-void\n.end method\n"
			+ ".method public run()V\n.registers 2\nconst-string v0, \"hello\"\nconst-string v1, \"Hello\"\nreturn-void\n.end method\n"
			+ ".method public native nat()V\n.end method\n";

	/** classes.dex in a new home folder: a/b/Hello, a/Top (extends Hello), a/a/X and c/Util. */
	File dex(File dir) throws Exception {
		String[] classes = { HELLO, ".class public La/Top;\n.super La/b/Hello;\n", ".class public La/a/X;\n.super Ljava/lang/Object;\n",
				".class public Lc/Util;\n.super Ljava/lang/Object;\n.field static t:La/Top;\n" };
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < classes.length; i++)
			paths.add(write(new File(tmp.newFolder(), i + ".smali"), classes[i]).getPath());
		SmaliOptions o = new SmaliOptions();
		File f = new File(dir, "classes.dex");
		o.outputDexFile = f.getPath();
		assertTrue(Smali.assemble(o, paths.toArray(new String[0])));
		return f;
	}

	static ClassDef read(File dex, String type) throws Exception {
		for (ClassDef c : DexFileFactory.loadDexFile(dex, null).getClasses())
			if (c.getType().equals(type))
				return c;
		return null;
	}

	static <T extends Activity> T started(Activity from, Class<T> c) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	/** Taps classes.dex in the panel, answers edit_code and gives the class list. */
	ClassList open(File dir) throws Exception {
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		Dialog d = dialog();
		assertEquals(main.getString(R.string.open_dex_tip2) + "|" + main.getString(R.string.translation_model) + "|"
				+ main.getString(R.string.edit_code), text(d, R.id.msg) + "|" + text(d, R.id.button1) + "|" + text(d, R.id.button2));
		click(d, R.id.button2);
		return started(main, ClassList.class);
	}

	static String rows(ListView l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			r.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.list_item_title))).getText().toString());
		}
		return ((TextView) ((Activity) l.getContext()).findViewById(R.id.title)).getText() + " " + r;
	}

	static void pick(ListView l, int... positions) {
		for (int p : positions)
			l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
		ShadowLooper.idleMainLooper();
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	static void menu(Activity a, int id) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		MenuItem item = m.findItem(id);
		assertNotNull(item);
		a.onOptionsItemSelected(item);
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses a row of the tree and picks rename (0) or remove (1). */
	static void longPick(ListView l, int p, int choice) {
		l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(p, null, l), p, p);
		ListView c = dialog().findViewById(R.id.list);
		c.performItemClick(c.getAdapter().getView(choice, null, c), choice, choice);
		ShadowLooper.idleMainLooper();
	}

	static String rename(ListView l, int p, String name) {
		longPick(l, p, 0);
		Dialog d = dialog();
		String old = text(d, R.id.editText1);
		((EditText) d.findViewById(R.id.editText1)).setText(name);
		click(d, R.id.ok);
		return old;
	}

	@Test
	public void renameRemoveAndSaveOnLeaving() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		ClassList c = open(dir);
		ListView l = c.getListView();
		pick(l, 0);
		// empty, with a slash, or the name of another package: refused
		assertEquals("a", rename(l, 0, ""));
		assertEquals(main.getString(R.string.name_empty), toast());
		rename(l, 0, "x/y");
		assertEquals(main.getString(R.string.name_empty), toast());
		rename(l, 0, "c");
		assertEquals("Class c already exists", toast());
		assertTrue(dialog().isShowing());
		click(dialog(), R.id.cancel);
		// package a/ becomes z/: a/a/X becomes z/a/X
		rename(l, 0, "z");
		assertEquals("/ [c/, z/]", rows(l));
		pick(l, 1);
		assertEquals("/z/ [a/, b/, Top]", rows(l));
		pick(l, 1);
		assertEquals("Hello", rename(l, 0, "Hi"));
		assertEquals("/z/b/ [Hi]", rows(l));
		back(c);
		longPick(l, 2, 1);
		assertEquals(main.getString(R.string.is_remove), text(dialog(), R.id.msg));
		click(dialog(), R.id.cancel);
		assertEquals("/z/ [a/, b/, Top]", rows(l));
		longPick(l, 2, 1);
		click(dialog(), R.id.button1);
		assertEquals("/z/ [a/, b/]", rows(l));
		longPick(l, 0, 1);
		click(dialog(), R.id.button1);
		assertEquals("/z/ [b/]", rows(l));
		back(c);
		back(c);
		// leaving asks to save: cancel stays, Save writes the dex (old one kept as .bak) and leaves
		back(c);
		assertEquals(main.getString(R.string.is_save), text(dialog(), R.id.msg));
		click(dialog(), R.id.cancel);
		assertFalse(c.isFinishing());
		back(c);
		click(dialog(), R.id.button1);
		waitUntil(c::isFinishing);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		assertNotNull(read(new File(dir, "classes.dex.bak"), "La/b/Hello;"));
		List<String> types = new ArrayList<>();
		for (ClassDef d : DexFileFactory.loadDexFile(f, null).getClasses())
			types.add(d.getType());
		assertEquals("[Lc/Util;, Lz/b/Hi;]", types.toString());
		ClassDef hi = read(f, "Lz/b/Hi;");
		assertEquals("[Ljava/lang/Runnable;] Hello.java", hi.getInterfaces() + " " + hi.getSourceFile());
		for (Method m : hi.getMethods())
			assertEquals("Lz/b/Hi;", m.getDefiningClass());
		assertEquals("Lz/Top;", read(f, "Lc/Util;").getFields().iterator().next().getType());
	}

	/** Opens a/b/Hello's menu. */
	ClassItem hello(ClassList c) throws Exception {
		pick(c.getListView(), 0, 0, 1, 0);
		return started(c, ClassItem.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void classInfoFieldsAndMethods() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		ClassList c = open(dir);
		ClassItem item = hello(c);
		assertEquals("Class [Class info, Fields, Methods, Search methods]", rows(item.getListView()));
		pick(item.getListView(), 1);
		ListView fields = started(item, FieldList.class).getListView();
		assertEquals("Fields [static COUNT:I = 7, public static final NAME:Ljava/lang/String; = hi, private x:I]", rows(fields));
		pick(item.getListView(), 2);
		ListView methods = started(item, MethodList.class).getListView();
		assertEquals("Methods [<init>()V, nat()V, run()V]", rows(methods));

		pick(item.getListView(), 0);
		ClassInfoEditor e = started(item, ClassInfoEditor.class);
		assertEquals("public|Ljava/lang/Object;|Ljava/lang/Runnable;|Hello.java", text(e, R.id.access_flags_edit) + "|"
				+ text(e, R.id.super_class_edit) + "|" + text(e, R.id.interface_edit) + "|" + text(e, R.id.source_file_edit));
		back(e);
		assertTrue(e.isFinishing());
		// a bad flag is refused with the code's message; the other fields are still taken
		pick(item.getListView(), 0);
		e = started(item, ClassInfoEditor.class);
		type(e, R.id.access_flags_edit, "public bogus");
		type(e, R.id.source_file_edit, "H.java");
		back(e);
		assertEquals(main.getString(R.string.is_save), text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
		assertEquals("Access Flag Error ", text(dialog(), R.id.msg));
		assertTrue(e.isFinishing());
		pick(item.getListView(), 0);
		e = started(item, ClassInfoEditor.class);
		assertEquals("public|H.java", text(e, R.id.access_flags_edit) + "|" + text(e, R.id.source_file_edit));
		type(e, R.id.access_flags_edit, " public  final");
		type(e, R.id.super_class_edit, "Ljava/lang/Thread;");
		type(e, R.id.interface_edit, "Ljava/lang/Runnable;  Ljava/lang/Cloneable;");
		back(e);
		click(dialog(), R.id.button1);
		assertTrue(e.isFinishing());

		menu(c, R.string.save);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		assertTrue(c.isFinishing());
		ClassDef d = read(f, "La/b/Hello;");
		assertEquals("17 Ljava/lang/Thread; [Ljava/lang/Runnable;, Ljava/lang/Cloneable;] H.java", d.getAccessFlags() + " "
				+ d.getSuperclass() + " " + d.getInterfaces() + " " + d.getSourceFile());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the code of Hello's method at row p of its method list. */
	CodeEditor code(ClassItem item, int p) throws Exception {
		pick(item.getListView(), 2);
		MethodList m = started(item, MethodList.class);
		pick(m.getListView(), p);
		CodeEditor e = started(m, CodeEditor.class);
		waitUntil(() -> !e.codeText.getText().toString().isEmpty() || e.saved);
		return e;
	}

	static void button(CodeEditor e, int id) {
		e.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String code(Method m) {
		List<String> r = new ArrayList<>();
		for (Instruction i : m.getImplementation().getInstructions())
			r.add(i.getOpcode().name + (i instanceof ReferenceInstruction ? " " + ((ReferenceInstruction) i).getReference() : ""));
		return m.getName() + r;
	}

	@Test
	public void methodCodeFindReplaceSave() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		ClassList c = open(dir);
		ClassItem item = hello(c);
		CodeEditor e = code(item, 2);
		String text = "    .registers 2\n\n    const-string v0, \"hello\"\n\n    const-string p0, \"Hello\"\n\n    return-void\n";
		assertEquals(text, e.codeText.getText().toString());
		// find forwards (case ignored), a miss toasts once, find backwards, replace the selection
		menu(e, R.string.search);
		assertEquals(View.VISIBLE, e.findViewById(R.id.search).getVisibility());
		e.findText.setText("HELLO");
		e.replaceText.setText("bye");
		button(e, R.id.next);
		button(e, R.id.next);
		assertEquals(text.lastIndexOf("Hello"), e.codeText.getSelectionStart());
		button(e, R.id.next);
		assertEquals(main.getString(R.string.notfind), toast());
		int toasts = ShadowToast.shownToastCount();
		button(e, R.id.next);
		assertEquals(toasts, ShadowToast.shownToastCount());
		button(e, R.id.last);
		assertEquals(text.indexOf("hello"), e.codeText.getSelectionStart());
		button(e, R.id.replace);
		e.findText.setText("-string");
		e.replaceText.setText("-string/jumbo");
		button(e, R.id.replaceAll);
		waitUntil(() -> "2 replaced".equals(toast()));
		text = text.replace("-string", "-string/jumbo").replace("\"hello", "\"bye");
		assertEquals(text, e.codeText.getText().toString());
		// bad code is refused with the assembler's message; leaving then asks, and Save fails and stays
		e.codeText.setText(text + "    bogus-op v0\n");
		menu(e, R.string.save);
		String error = toast();
		assertTrue(error, error.contains("bogus"));
		back(e);
		assertEquals(main.getString(R.string.is_save), text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
		assertFalse(e.isFinishing());
		e.codeText.setText(text);
		menu(e, R.string.save);
		assertEquals(main.getString(R.string.save_s), toast());
		// the method's header
		menu(e, R.string.method_item_editor);
		MethodItemEditor h = started(e, MethodItemEditor.class);
		assertEquals("public run ()V", text(h, R.id.access_flags_edit) + " " + text(h, R.id.method_name_edit) + " " + text(h, R.id.method_proto_edit));
		type(h, R.id.method_name_edit, "go");
		back(h);
		click(dialog(), R.id.button1);
		assertTrue(h.isFinishing());
		back(e);
		assertTrue(e.isFinishing());
		assertEquals(R.layout.dex_code_editor, shadowOf(e).getResultCode());

		// no code: read-only, no Save
		e = code(item, 1);
		assertEquals(main.getString(R.string.no_data), toast());
		RoboMenu m = new RoboMenu(e);
		e.onCreateOptionsMenu(m);
		assertNull(m.findItem(R.string.save));
		// edits left without saving are dropped
		e = code(item, 0);
		e.codeText.requestFocus();
		e.codeText.setText("    .registers 1\n    return-void\n");
		back(e);
		click(dialog(), R.id.button2);
		assertTrue(e.isFinishing());

		menu(c, R.string.save);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		List<String> methods = new ArrayList<>();
		for (Method x : read(f, "La/b/Hello;").getMethods())
			methods.add(x.getImplementation() == null ? x.getName() : code(x));
		assertEquals("[<init>[invoke-direct Ljava/lang/Object;-><init>()V, return-void], go[const-string/jumbo bye, const-string/jumbo Hello, return-void], nat]",
				methods.toString());
	}

	@Test
	public void dexOfApkOpenedAsZipIsWrittenBack() throws Exception {
		File dir = tmp.newFolder("home");
		File apk = new File(dir, "demo.apk"), raw = tmp.newFolder();
		dex(raw);
		File m = write(new File(tmp.newFolder(), "AndroidManifest.xml"), "<manifest package=\"com.ex.app\"/>");
		assertEquals(0, new ProcessBuilder("aapt", "package", "-M", m.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
				"-F", apk.getPath(), raw.getPath()).inheritIO().start().waitFor());
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		click(dialog(), R.id.look);
		FileBrowser p = Main.leftPanel;
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.toString().contains("classes.dex") && p.progressView.getVisibility() != 0);
		tap(p, p.zipList.indexOf(p.zipList.stream().filter(e -> e.toString().equals("classes.dex")).findFirst().get()));
		click(dialog(), R.id.button2);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		ClassList c = Robolectric.buildActivity(ClassList.class, i).setup().visible().get();
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(c.getListView()));
		pick(c.getListView(), 0, 1);
		rename(c.getListView(), 0, "Lib");
		menu(c, R.string.save);
		waitUntil(c::isFinishing);
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.file_changed, "classes.dex"), text(d, R.id.msg));
		click(d, R.id.button1);
		waitUntil(() -> main.getString(R.string.update_s).equals(toast()));
		File t = new File(tmp.newFolder(), "classes.dex");
		try (ZipFile z = new ZipFile(apk)) {
			Files.write(t.toPath(), z.getInputStream(z.getEntry("classes.dex")).readAllBytes());
		}
		assertNotNull(read(t, "Lc/Lib;"));
	}

	@Test
	public void browseClassTreeAndLeave() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		ClassList c = open(dir);
		ListView l = c.getListView();
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(l));
		pick(l, 0);
		assertEquals("/ [a/, c/]", rows(l));
		pick(l, 0);
		assertEquals("/a/ [a/, b/, Top]", rows(l));
		pick(l, 1);
		assertEquals("/a/b/ [Hello]", rows(l));
		back(c);
		back(c);
		assertEquals("/ [a/, c/]", rows(l));
		back(c);
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(l));
		// removing the last class of the deepest package shows the package above
		pick(l, 0, 0);
		longPick(l, 0, 1);
		click(dialog(), R.id.button1);
		pick(l, 0);
		longPick(l, 0, 1);
		click(dialog(), R.id.button1);
		assertEquals("/a/ [Top]", rows(l));
		back(c);
		back(c);
		// leaving with edits asks; Don't save leaves the file as it was
		back(c);
		click(dialog(), R.id.button2);
		assertTrue(c.isFinishing());
		assertFalse(new File(dir, "classes.dex.bak").exists());
		assertNotNull(read(f, "La/b/Hello;"));
	}
}
