/*
 * Robolectric tests that assemble small smali classes into a dex, open it from the main screen's
 * left panel and drive the class editor's search dialogs through their result screens. `open`
 * builds the dex and returns the class list. `tapRow` picks a menu row, `search` fills the dialog
 * that row opens, `started` waits for and builds the activity the tap launched, and `rows` reads
 * the resulting list. The tests read the static `ClassList.selectedClass` and replace the static
 * `ClassList.classMap`, which the cancel test sets back to null when it ends.
 */
package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The class editor's searches: the whole dex (strings, method names, code, references) and the methods of one class. */
public class DexSearchTest extends AppTest {
	/**
	 * Foo's `hello` holds the string "Hello World" and a call to `PrintStream.println(String)`.
	 * Its lowercase `run` reads the static field `Bar.count`, so Foo is the class the reference
	 * and field searches should find.
	 */
	static final String FOO = ".class public La/Foo;\n.super Ljava/lang/Object;\n"
			+ ".method public static hello()V\n.registers 2\nsget-object v0, Ljava/lang/System;->out:Ljava/io/PrintStream;\n"
			+ "const-string v1, \"Hello World\"\ninvoke-virtual {v0, v1}, Ljava/io/PrintStream;->println(Ljava/lang/String;)V\n"
			+ "return-void\n.end method\n"
			+ ".method public run()V\n.registers 2\nsget v0, La/Bar;->count:I\nreturn-void\n.end method\n";
	/**
	 * Bar declares `count` and a method spelled `Run` with a capital R, which lets the name
	 * searches tell case apart from Foo's `run`; `work` holds the only `add-int/lit8` instruction.
	 */
	static final String BAR = ".class public La/Bar;\n.super Ljava/lang/Object;\n.field public static count:I\n"
			+ ".method public Run()V\n.registers 1\nreturn-void\n.end method\n"
			+ ".method public work(I)I\n.registers 2\nadd-int/lit8 p1, p1, 0x7\nreturn p1\n.end method\n";
	/**
	 * Baz sits in another package and holds the lowercase string "hello", which only a
	 * case-sensitive search can tell apart from Foo's "Hello World". Its native method has no
	 * code.
	 */
	static final String BAZ = ".class public Lb/Baz;\n.super Ljava/lang/Object;\n"
			+ ".method public static hi()Ljava/lang/String;\n.registers 1\nconst-string v0, \"hello\"\nreturn-object v0\n.end method\n"
			+ ".method public static native nat()V\n.end method\n";

	/** Assembles the classes into dir/classes.dex, taps it in the left panel, chooses edit_code: the class list's root menu. */
	ClassList open(String... classes) throws Exception {
		// `dir` receives only the assembled dex, so it is the file the panel lists; the sources go
		// to a separate folder.
		File dir = tmp.newFolder(), src = tmp.newFolder();
		String[] files = new String[classes.length];
		for (int i = 0; i < classes.length; i++)
			files[i] = write(new File(src, i + ".smali"), classes[i]).getPath();
		SmaliOptions options = new SmaliOptions();
		options.outputDexFile = new File(dir, "classes.dex").getPath();
		// `assemble` returns false when a source fails to parse, so this assertion stops the test
		// before the app is started on a missing dex.
		assertTrue(Smali.assemble(options, files));
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "classes.dex"));
		// The file dialog's second button must be the edit-code action before it is pressed.
		assertEquals(main.getString(R.string.edit_code), text(dialog(), R.id.button2));
		click(dialog(), R.id.button2);
		return started(main, ClassList.class);
	}

	static <T extends Activity> T started(Activity from, Class<T> c) throws Exception {
		// The next activity may be started after some background work, so this polls until one is
		// recorded rather than reading it at once.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building the activity from the recorded intent passes its extras through; `setup` runs
		// it through create, start and resume before it is made visible.
		return Robolectric.buildActivity(c, i).setup().visible().get();
	}

	static void tapRow(Activity a, int position) {
		ListView l = a.findViewById(android.R.id.list);
		// A row view is built from the adapter for the click, so the tap works even when the list
		// has not laid out its children.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		// Idling the main looper lets the dialog or activity start that the click posts take
		// effect before the caller looks for it.
		ShadowLooper.idleMainLooper();
	}

	static List<String> rows(Activity a) {
		ListView l = a.findViewById(android.R.id.list);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(android.R.id.text1)).getText().toString());
		return r;
	}

	/** Fills the open search dialog (DexSearchDialog) and presses OK. */
	static void search(String text, boolean ignoreCase, int type) {
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(text);
		((CheckBox) d.findViewById(R.id.ignore_case)).setChecked(ignoreCase);
		RadioGroup g = d.findViewById(R.id.search_type);
		// The type is the index of the radio button. In these tests 0 searches strings, 1 method
		// names and 2 code.
		g.check(g.getChildAt(type).getId());
		click(d, R.id.ok);
	}

	/** Runs a whole-dex search from the root menu; the rows of the result screen, sorted. */
	static List<String> searchDex(ClassList list, String text, boolean ignoreCase, int type) throws Exception {
		// Row 2 of the root menu opens the whole-dex search dialog.
		tapRow(list, 2);
		search(text, ignoreCase, type);
		List<String> r = rows(started(list, SearchClasses.class));
		// Sorting makes the result independent of the order in which the classes are visited.
		Collections.sort(r);
		return r;
	}

	/** Runs an advanced search from the root menu; the rows of the result screen. */
	static List<String> searchRefs(ClassList list, String cls, String name, String type, int kind) throws Exception {
		// Row 3 of the root menu opens the advanced (reference) search; in these tests kind 0
		// finds method references and kind 1 field references.
		tapRow(list, 3);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(cls);
		((EditText) d.findViewById(R.id.editText2)).setText(name);
		((EditText) d.findViewById(R.id.editText3)).setText(type);
		RadioGroup g = d.findViewById(R.id.search_type);
		g.check(g.getChildAt(kind).getId());
		click(d, R.id.ok);
		// With all three fields empty, for example "" + "" + "", no result screen is expected and
		// null is returned; the caller then checks the toast instead.
		return (cls + name + type).isEmpty() ? null : rows(started(list, SearchClasses.class));
	}

	/** Searches the methods of the open class from its menu: the result screen. */
	static SearchMethods searchMethods(ClassItem item, String text, boolean ignoreCase, int type) throws Exception {
		// Row 3 of the class menu opens the search over that class's methods.
		tapRow(item, 3);
		search(text, ignoreCase, type);
		return started(item, SearchMethods.class);
	}

	/** A search from the root menu, then a tap on its first result: the class menu. */
	static ClassItem openClass(ClassList list, String text, int type) throws Exception {
		tapRow(list, 2);
		search(text, false, type);
		SearchClasses found = started(list, SearchClasses.class);
		// A click at position 0 opens the first result; the row view is not needed, so null is
		// passed.
		found.getListView().performItemClick(null, 0, 0);
		return started(found, ClassItem.class);
	}

	/**
	 * Ignoring case, "hello" matches both Foo's "Hello World" and Baz's "hello"; with case kept,
	 * only Baz matches. "ru" finds nothing in names, so a name search matches whole names rather
	 * than substrings. The search dialog keeps the last text it was given, and an empty text only
	 * shows a toast and starts nothing.
	 */
	@Test
	public void searchDexAndOpenClass() throws Exception {
		ClassList list = open(FOO, BAR, BAZ);
		assertEquals(List.of("a/Foo", "b/Baz"), searchDex(list, "hello", true, 0));
		assertEquals(List.of("b/Baz"), searchDex(list, "hello", false, 0));
		assertEquals(List.of("a/Bar", "a/Foo"), searchDex(list, "RUN", true, 1));
		assertEquals(List.of("a/Bar"), searchDex(list, "Run", false, 1));
		assertEquals(List.of(), searchDex(list, "ru", true, 1));
		assertEquals(List.of("a/Bar"), searchDex(list, "add-int/lit8 p1, p1, 0x7", false, 2));
		assertEquals(List.of("a/Foo"), searchDex(list, "INVOKE-VIRTUAL", true, 2));
		assertEquals(List.of(), searchDex(list, "INVOKE-VIRTUAL", false, 2));
		tapRow(list, 2);
		assertEquals("INVOKE-VIRTUAL", text(dialog(), R.id.editText1));
		search("", true, 0);
		assertEquals(main.getString(R.string.search_name_empty), toast());
		assertNull(shadowOf(list).peekNextStartedActivity());
		ClassItem item = openClass(list, "World", 0);
		// "World" occurs only in Foo, so the first result, and the class it selects, must be Foo.
		assertEquals("La/Foo;", ClassList.selectedClass.getType().getDescriptor());
		assertEquals(main.getString(R.string.class_item), ((TextView) item.findViewById(R.id.title)).getText().toString());
	}

	/** The search is held before its second class (a map whose iteration waits there) while the user presses cancel. */
	@Test
	public void cancelKeepsWhatWasFound() throws Exception {
		ClassList list = open(FOO, BAR, BAZ);
		// `reached` opens when the search asks for its second class, and `go` lets the search
		// thread continue once cancel has been pressed.
		CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
		ClassList.classMap = new HashMap<Object, Object>(ClassList.classMap) {
			public Set<Map.Entry<Object, Object>> entrySet() {
				Set<Map.Entry<Object, Object>> all = super.entrySet();
				return new AbstractSet<Map.Entry<Object, Object>>() {
					public int size() { return all.size(); }
					public Iterator<Map.Entry<Object, Object>> iterator() {
						Iterator<Map.Entry<Object, Object>> it = all.iterator();
						return new Iterator<Map.Entry<Object, Object>>() {
							int n;
							public boolean hasNext() { return it.hasNext(); }
							public Map.Entry<Object, Object> next() {
								// `n++ == 1` holds on the second call only, so the first class
								// goes through untouched and the thread parks just before the
								// second.
								if (n++ == 1) {
									reached.countDown();
									try { go.await(); } catch (InterruptedException e) { }
								}
								return it.next();
							}
						};
					}
				};
			}
		};
		// `keySet` on a `HashMap` iterates in the same order as its entries without calling the
		// overridden `entrySet`, so this read does not trip the latch, and `first` is the class
		// the search handles first.
		String first = (String) ClassList.classMap.keySet().iterator().next();
		tapRow(list, 2);
		// Every class has a return instruction, so an uncancelled search would list all three.
		search("return", false, 2);
		Dialog progress = dialog();
		assertTrue(reached.await(20, TimeUnit.SECONDS));
		// Idling lets the progress message that the worker posted reach the dialog.
		ShadowLooper.idleMainLooper();
		assertTrue(text(progress, R.id.msg).startsWith(first));
		// Cancel is pressed while the worker is still parked, and only then is it released, so it
		// sees the cancel before it looks at the second class.
		click(progress, R.id.cancel);
		go.countDown();
		assertEquals(List.of(first), rows(started(list, SearchClasses.class)));
		assertFalse(progress.isShowing());
		// The static map is set back to null so the blocking wrapper does not outlive this test.
		ClassList.classMap = null;
	}

	@Test
	public void advancedSearch() throws Exception {
		ClassList list = open(FOO, BAR, BAZ);
		assertEquals(List.of("a/Foo"), searchRefs(list, "Ljava/io/PrintStream;", "println", "", 0));
		assertEquals(List.of(), searchRefs(list, "", "println", "(I)V", 0));
		assertEquals(List.of("a/Foo"), searchRefs(list, "", "", "(Ljava/lang/String;)V", 0));
		assertEquals(List.of("a/Foo"), searchRefs(list, "La/Bar;", "count", "I", 1));
		assertEquals(List.of(), searchRefs(list, "", "count", "J", 1));
		searchRefs(list, "", "", "", 1);
		assertEquals(main.getString(R.string.search_name_empty), toast());
		assertNull(shadowOf(list).peekNextStartedActivity());
	}

	/**
	 * Bar is opened by its `add-int` code. A case-insensitive code search within it lists `work`,
	 * shown as its name plus descriptor, and tapping that row opens the method's smali in the code
	 * editor.
	 */
	@Test
	public void searchMethodsAndOpenCode() throws Exception {
		ClassItem item = openClass(open(FOO, BAR, BAZ), "add-int", 2);
		SearchMethods methods = searchMethods(item, "ADD-INT/LIT8", true, 2);
		assertEquals(List.of("work(I)I"), rows(methods));
		methods.getListView().performItemClick(null, 0, 0);
		CodeEditor editor = started(methods, CodeEditor.class);
		// The editor fills its text asynchronously, so the test waits until it is non-empty.
		waitUntil(() -> editor.codeText.length() > 0);
		assertTrue(editor.codeText.getText().toString().contains("add-int/lit8 p1, p1, 0x7"));
	}

	/**
	 * Within Foo, string, name and code searches each pick out a single method. The case flag
	 * decides between "RUN" and `run`, and "ru" matches no name. A code search finds `run` by the
	 * field reference in its `sget`.
	 */
	@Test
	public void methodSearchKinds() throws Exception {
		ClassItem item = openClass(open(FOO, BAR, BAZ), "World", 0);
		assertEquals(List.of("hello()V"), rows(searchMethods(item, "world", true, 0)));
		assertEquals(List.of(), rows(searchMethods(item, "world", false, 0)));
		assertEquals(List.of("run()V"), rows(searchMethods(item, "RUN", true, 1)));
		assertEquals(List.of(), rows(searchMethods(item, "RUN", false, 1)));
		assertEquals(List.of(), rows(searchMethods(item, "ru", true, 1)));
		assertEquals(List.of("run()V"), rows(searchMethods(item, "La/Bar;->count:I", false, 2)));
		tapRow(item, 3);
		search("", true, 1);
		assertEquals(main.getString(R.string.search_name_empty), toast());
		assertNull(shadowOf(item).peekNextStartedActivity());
	}
}
