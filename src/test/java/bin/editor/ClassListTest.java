/*
 * Drives the dex class editor and its sub-screens from a tap on classes.dex in Main's panel. Test
 * dexes are assembled with smali from small source strings. The tests browse packages, rename and
 * remove classes and packages, and edit class headers, method code and method headers. Then they
 * reread the saved dex with dexlib2 and check that renames reach types and references. Every
 * activity built here is recorded, so it is destroyed after each test. The class list's statics
 * are reset before each test, because they outlive a screen.
 */
package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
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

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dex class editor, from a tap on classes.dex (assembled with smali) in Main's panel. */
public class ClassListTest extends AppTest {
	/**
	 * Hello has a source file, two static fields with initial values and an instance field. It
	 * also has a constructor, run() with two const-string lines, and a native nat() that has no
	 * code.
	 */
	static final String HELLO = ".class public La/b/Hello;\n.super Ljava/lang/Object;\n.implements Ljava/lang/Runnable;\n.source \"Hello.java\"\n"
			+ ".field public static final NAME:Ljava/lang/String; = \"hi\"\n.field static COUNT:I = 0x7\n.field private x:I\n"
			+ ".method public constructor <init>()V\n.registers 1\ninvoke-direct {p0}, Ljava/lang/Object;-><init>()V\nreturn-void\n.end method\n"
			+ ".method public run()V\n.registers 2\nconst-string v0, \"hello\"\nconst-string v1, \"Hello\"\nreturn-void\n.end method\n"
			+ ".method public native nat()V\n.end method\n";

	/** classes.dex in dir: a/b/Hello, a/Top (extends Hello), a/a/X and c/Util. */
	File dex(File dir) throws Exception {
		// Top extends Hello and Util has a field of type Top, so renaming package a must reach
		// both the superclass and the field type.
		String[] classes = { HELLO, ".class public La/Top;\n.super La/b/Hello;\n", ".class public La/a/X;\n.super Ljava/lang/Object;\n",
				".class public Lc/Util;\n.super Ljava/lang/Object;\n.field static t:La/Top;\n" };
		String[] paths = new String[classes.length];
		// Each class goes into its own smali file in a fresh folder, named by its index.
		for (int i = 0; i < classes.length; i++)
			paths[i] = write(new File(tmp.newFolder(), i + ".smali"), classes[i]).getPath();
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = dir + "/classes.dex";
		// The test stops here if smali fails to assemble, so later steps never read a missing dex.
		assertTrue(Smali.assemble(o, paths));
		return new File(o.outputDexFile);
	}

	static ClassDef read(File dex, String type) throws Exception {
		// Gives the class with that exact descriptor, such as La/b/Hello;, or null if there is
		// none. The tests also pass it an APK and the .bak copy.
		return DexFileFactory.loadDexFile(dex, null).getClasses().stream().filter(c -> c.getType().equals(type)).findFirst().orElse(null);
	}

	final List<ActivityController<?>> screens = new ArrayList<>();

	/** The class list clears its statics when destroyed, as on leaving it (other tests may leave them set). */
	@Before
	public void fresh() {
		ClassList.pathStack = null;
		ClassList.modified = false;
	}

	@After
	public void destroy() {
		for (ActivityController<?> a : screens)
			a.destroy();
	}

	<T extends Activity> T started(Activity from, Class<T> c) throws Exception {
		// The intent is consumed, not peeked, so the next call finds the following start. A start
		// of another screen fails the class check.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return built(c, i);
	}

	<T extends Activity> T built(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i);
		screens.add(a);
		return a.setup().visible().get();
	}

	/** Taps classes.dex in the panel and answers Edit code. */
	ClassList open(File dir) throws Exception {
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		// The label of button2 is checked before it is clicked, so the test opens the class editor
		// rather than another action.
		assertEquals("Edit code", text(dialog(), R.id.button2));
		click(dialog(), R.id.button2);
		return started(main, ClassList.class);
	}

	static String rows(ListView l) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// Rows are either plain TextViews or layouts with a title view. The label is read from
			// whichever is present.
			r.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.list_item_title))).getText().toString());
		}
		// The activity's title is put first, so one string shows both where the list is and what
		// it holds.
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
		// Here the menu is built with onCreateOptionsMenu. Because of that, a missing item is
		// passed on as null rather than failing an assertion.
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses a row and picks rename (0) or remove (1). */
	static void longPick(ListView l, int p, int choice) {
		// The long-click listener is called directly. Then the chosen row of the dialog's list is
		// tapped, so a menu choice can be made without real touch events.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(p, null, l), p, p);
		ListView c = dialog().findViewById(R.id.list);
		c.performItemClick(c.getAdapter().getView(choice, null, c), choice, choice);
		ShadowLooper.idleMainLooper();
	}

	static String rename(ListView l, int p, String name) {
		longPick(l, p, 0);
		Dialog d = dialog();
		// The field's text is read before it is replaced. This is how the tests see the current
		// name, for example "a" or "Hello".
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
		// Row 0 opens the class list at the root, which shows the packages a/ and c/.
		pick(l, 0);
		// empty, or the name of another package: refused
		assertEquals("a", rename(l, 0, ""));
		assertEquals(main.getString(R.string.name_empty), toast());
		// The name of an existing package is refused with a toast. The dialog left open is
		// cancelled next.
		rename(l, 0, "c");
		assertEquals("Class c already exists", toast());
		click(dialog(), R.id.cancel);
		// package a/ becomes z/: a/a/X becomes z/a/X
		rename(l, 0, "z");
		// Renaming a/ to z/ moves everything under it: a/a/X becomes z/a/X and a/Top becomes
		// z/Top. The packages are then listed as c/ and z/.
		assertEquals("/ [c/, z/]", rows(l));
		pick(l, 1);
		assertEquals("/z/ [a/, b/, Top]", rows(l));
		pick(l, 1);
		assertEquals("Hello", rename(l, 0, "Hi"));
		assertEquals("/z/b/ [Hi]", rows(l));
		back(c);
		// Row 2 of /z/ is Top. Choice 1 is remove: the dialog's cancel keeps Top, and button1
		// removes it.
		longPick(l, 2, 1);
		click(dialog(), R.id.cancel);
		assertEquals("/z/ [a/, b/, Top]", rows(l));
		longPick(l, 2, 1);
		click(dialog(), R.id.button1);
		assertEquals("/z/ [a/, b/]", rows(l));
		// Removing package a/ from /z/ drops the class X under it.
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
		waitUntil(() -> c.isFinishing() && main.getString(R.string.save_s).equals(toast()));
		assertNotNull(read(new File(dir, "classes.dex.bak"), "La/b/Hello;"));
		// Of the four classes, X and Top were removed, which leaves two.
		assertEquals(2, DexFileFactory.loadDexFile(f, null).getClasses().size());
		ClassDef hi = read(f, "Lz/b/Hi;");
		// The renamed class keeps its interfaces, and its methods now name Lz/b/Hi; as the
		// defining class.
		assertEquals("[Ljava/lang/Runnable;] Lz/b/Hi;", hi.getInterfaces() + " " + hi.getMethods().iterator().next().getDefiningClass());
		// Util's field type follows the package rename from La/Top; to Lz/Top;, even though Top
		// itself was removed.
		assertEquals("Lz/Top;", read(f, "Lc/Util;").getFields().iterator().next().getType());
	}

	ClassItem hello(ClassList c) throws Exception {
		// Class list, then a/, then b/, then Hello.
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
		// The field rows show the access flags, the name and type, and any initial value.
		assertEquals("Fields [static COUNT:I = 7, public static final NAME:Ljava/lang/String; = hi, private x:I]",
				rows(started(item, FieldList.class).getListView()));
		pick(item.getListView(), 2);
		assertEquals("Methods [<init>()V, nat()V, run()V]", rows(started(item, MethodList.class).getListView()));

		pick(item.getListView(), 0);
		ClassInfoEditor e = started(item, ClassInfoEditor.class);
		assertEquals("public|Ljava/lang/Object;|Ljava/lang/Runnable;|Hello.java", text(e, R.id.access_flags_edit) + "|"
				+ text(e, R.id.super_class_edit) + "|" + text(e, R.id.interface_edit) + "|" + text(e, R.id.source_file_edit));
		// a bad flag is refused with the code's message; the other fields are still taken
		type(e, R.id.access_flags_edit, "public bogus");
		type(e, R.id.source_file_edit, "H.java");
		back(e);
		click(dialog(), R.id.button1);
		assertEquals("Access Flag Error ", text(dialog(), R.id.msg));
		assertTrue(e.isFinishing());
		pick(item.getListView(), 0);
		e = started(item, ClassInfoEditor.class);
		assertEquals("public|H.java", text(e, R.id.access_flags_edit) + "|" + text(e, R.id.source_file_edit));
		// Extra spaces between and around flags, and between interfaces, are accepted.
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
		// The access flags are 17: public (0x1) plus final (0x10).
		assertEquals("17 Ljava/lang/Thread; [Ljava/lang/Runnable;, Ljava/lang/Cloneable;] H.java", d.getAccessFlags() + " "
				+ d.getSuperclass() + " " + d.getInterfaces() + " " + d.getSourceFile());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	CodeEditor code(ClassItem item, int p) throws Exception {
		pick(item.getListView(), 2);
		MethodList m = started(item, MethodList.class);
		pick(m.getListView(), p);
		CodeEditor e = started(m, CodeEditor.class);
		// The wait ends when the code text is filled or the editor's saved flag is set. The method
		// without code in one test relies on the flag.
		waitUntil(() -> !e.codeText.getText().toString().isEmpty() || e.saved);
		return e;
	}

	static String code(Method m) {
		// Each method prints as its name followed by its instruction opcodes. Referencing
		// instructions also show their reference, so renamed strings and methods show up in the
		// printout.
		List<String> r = new ArrayList<>(List.of(m.getName()));
		if (m.getImplementation() != null)
			for (Instruction i : m.getImplementation().getInstructions())
				r.add(i.getOpcode().name + (i instanceof ReferenceInstruction ? " " + ((ReferenceInstruction) i).getReference() : ""));
		return r.toString();
	}

	@Test
	public void methodCodeFindReplaceSave() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		ClassList c = open(dir);
		ClassItem item = hello(c);
		CodeEditor e = code(item, 2);
		// With .registers 2 and one parameter (this), v1 is shown as p0. The first string stays in
		// v0.
		String text = "    .registers 2\n\n    const-string v0, \"hello\"\n\n    const-string p0, \"Hello\"\n\n    return-void\n";
		assertEquals(text, e.codeText.getText().toString());
		// find forwards (case ignored), a miss toasts once, find backwards, replace the selection
		menu(e, R.string.search);
		e.findText.setText("HELLO");
		e.replaceText.setText("bye");
		// The search ignores case. The first press selects "hello" and the second selects "Hello",
		// at its last index.
		click(e, R.id.next);
		click(e, R.id.next);
		assertEquals(text.lastIndexOf("Hello"), e.codeText.getSelectionStart());
		// A third press finds nothing and gives the notfind toast. A fourth press gives no new
		// toast, because the toast count is unchanged.
		click(e, R.id.next);
		assertEquals(main.getString(R.string.notfind), toast());
		int toasts = ShadowToast.shownToastCount();
		click(e, R.id.next);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Searching backwards returns to "hello", and replace swaps that selection for "bye".
		click(e, R.id.last);
		assertEquals(text.indexOf("hello"), e.codeText.getSelectionStart());
		click(e, R.id.replace);
		e.findText.setText("-string");
		e.replaceText.setText("-string/jumbo");
		click(e, R.id.replaceAll);
		// Replace-all of "-string" finds both const-string lines, and the count arrives as a
		// toast.
		waitUntil(() -> "2 replaced".equals(toast()));
		text = text.replace("-string", "-string/jumbo").replace("\"hello", "\"bye");
		assertEquals(text, e.codeText.getText().toString());
		// bad code is refused with the assembler's message; leaving then asks, and Save fails and stays
		e.codeText.setText(text + "    bogus-op v0\n");
		menu(e, R.string.save);
		assertTrue(toast(), toast().contains("bogus"));
		back(e);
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
		// On leaving, the editor's result code equals the id of its layout.
		assertEquals(R.layout.dex_code_editor, shadowOf(e).getResultCode());

		// no code: read-only, no Save
		e = code(item, 1);
		assertEquals(main.getString(R.string.no_data), toast());
		RoboMenu m = new RoboMenu(e);
		e.onCreateOptionsMenu(m);
		assertNull(m.findItem(R.string.save));
		// edits left without saving are dropped
		e = code(item, 0);
		// The text is edited after focusing it. Don't save then drops the change, so <init> keeps
		// its code in the final dex.
		e.codeText.requestFocus();
		e.codeText.setText("    .registers 1\n    return-void\n");
		back(e);
		click(dialog(), R.id.button2);
		assertTrue(e.isFinishing());

		menu(c, R.string.save);
		waitUntil(() -> main.getString(R.string.save_s).equals(toast()));
		String all = "";
		for (Method x : read(f, "La/b/Hello;").getMethods())
			all += code(x);
		// run() is saved as go(), with jumbo strings and bye in place of hello. nat() still has no
		// instructions.
		assertEquals("[<init>, invoke-direct Ljava/lang/Object;-><init>()V, return-void][go, const-string/jumbo bye, const-string/jumbo Hello, return-void][nat]", all);
	}

	@Test
	public void dexOfApkOpenedAsZipIsWrittenBack() throws Exception {
		File dir = tmp.newFolder("home");
		File apk = new File(dir, "demo.apk"), raw = dex(tmp.newFolder()).getParentFile();
		File m = write(new File(tmp.newFolder(), "AndroidManifest.xml"), "<manifest package=\"a.b\"/>");
		// aapt packs the folder holding classes.dex into the APK beside a minimal manifest, which
		// gives the test a dex inside an APK to open as a zip.
		assertEquals(0, new ProcessBuilder("aapt", "package", "-M", m.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
				"-F", apk.getPath(), raw.getPath()).start().waitFor());
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		click(dialog(), R.id.look);
		FileBrowser p = Main.leftPanel;
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.toString().contains("classes.dex") && p.progressView.getVisibility() != 0);
		tap(p, p.zipList.indexOf(p.zipList.stream().filter(e -> e.toString().equals("classes.dex")).findFirst().get()));
		waitUntil(() -> dialog().findViewById(R.id.button2) != null);
		click(dialog(), R.id.button2);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		ClassList c = built(ClassList.class, i);
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(c.getListView()));
		// Class list, then c/, where Util is renamed Lib.
		pick(c.getListView(), 0, 1);
		rename(c.getListView(), 0, "Lib");
		menu(c, R.string.save);
		waitUntil(c::isFinishing);
		// The intent that started the editor is handed back to Main as its result. Main then
		// offers to update the archive, and button1 writes it back.
		shadowOf(main).receiveResult(i, Activity.RESULT_OK, null);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.file_changed, "classes.dex"), text(d, R.id.msg));
		click(d, R.id.button1);
		waitUntil(() -> main.getString(R.string.update_s).equals(toast()));
		assertNotNull(read(apk, "Lc/Lib;"));
	}

	@Test
	public void dexWithAnOddNopOpensForTranslation() throws Exception {
		File dir = tmp.newFolder("home");
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = dir + "/classes.dex";
		assertTrue(Smali.assemble(o, write(new File(tmp.newFolder(), "N.smali"), ".class public LN;\n.super Ljava/lang/Object;\n"
				+ ".method public static n()V\n.registers 1\nnop\nconst-string v0, \"odd\"\nreturn-void\n.end method\n").getPath()));
		// the nop's high byte (after insns_size 4) made 4, which starts no payload
		byte[] b = Files.readAllBytes(new File(o.outputDexFile).toPath());
		// Read as ISO-8859-1, each char stands for one byte, so the index found is a byte offset
		// in the dex.
		int at = new String(b, "ISO-8859-1").indexOf("\4\0\0\0\0\0\u001a\0");
		assertTrue(at > 0);
		// Per the comment above, this is the nop's high byte. After it is changed, the dialog's
		// first button still opens the translation screen.
		b[at + 5] = 4;
		Files.write(new File(o.outputDexFile).toPath(), b);
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		click(dialog(), R.id.button1);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Trans.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void browseClassTreeAndLeave() throws Exception {
		File dir = tmp.newFolder("home");
		File f = dex(dir);
		write(new File(dir, "bad.dex"), "dex?");
		ClassList c = open(dir);
		ListView l = c.getListView();
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(l));
		// Class list, then c/, holding only Util.
		pick(l, 0, 1);
		assertEquals("/c/ [Util]", rows(l));
		back(c);
		assertEquals("/ [a/, c/]", rows(l));
		back(c);
		assertEquals("classes.dex [Class list, String pool, Search classes, Advanced search]", rows(l));
		// leaving with edits asks; Don't save leaves the file as it was
		pick(l, 0);
		// Removing c/ marks the dex as edited, so leaving from the top list asks to save.
		longPick(l, 1, 1);
		click(dialog(), R.id.button1);
		back(c);
		back(c);
		// Button2 leaves without saving: no .bak is written, and Util is still in the file.
		click(dialog(), R.id.button2);
		assertTrue(c.isFinishing());
		assertFalse(new File(dir, "classes.dex.bak").exists());
		assertNotNull(read(f, "Lc/Util;"));
		// a broken dex: the reader's error
		tap(Main.leftPanel, row(Main.leftPanel, "bad.dex"));
		click(dialog(), R.id.button2);
		// A file that is not a dex shows the reader's error, which contains "not an apk, dex".
		waitUntil(() -> dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).contains("not an apk, dex"));
	}
}
