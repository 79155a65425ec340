/*
 * Robolectric tests of TextEditor, opened either through Main (a tap on a file in the left panel
 * sends the intent) or by building the activity straight from an intent. They cover encoding and
 * line-ending detection, content URIs, root-only files, writing an archive entry back, undo and
 * redo, find and replace, go to line, saving in a chosen encoding, settings, leaving with unsaved
 * changes, and files changed by the app's own copy and delete. The controller field keeps the last
 * editor built, so a test can pause, stop and restart it. save() and waitToast-style polling clear
 * or wait on toasts because saving and reloading run in the background.
 */
package bin.edit;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.apk.ArchiveEntry;
import app.apk.DeleteDialog;
import app.apk.FileBrowser;
import app.apk.FileCopier;
import app.apk.RootCheck;
import bin.editor.AppTest;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TextEditorTest extends AppTest {
	/**
	 * Set by each editor() call and overwritten by the next, so it always drives the newest
	 * editor.
	 */
	ActivityController<TextEditor> controller;

	static File write(File f, byte[] b) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
		return f;
	}

	static String read(File f, String charset) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), charset);
	}

	static String label(TextEditor e) {
		return ((TextView) e.findViewById(R.id.textView1)).getText().toString();
	}

	/** Starts the editor from the intent Main sent and waits until the text is shown. */
	TextEditor editor(Intent intent) throws Exception {
		TextEditor e = (controller = Robolectric.buildActivity(TextEditor.class, intent)).setup().get();
		// A failed load finishes the editor rather than filling the label, so both outcomes end
		// the wait.
		waitUntil(() -> label(e).length() > 0 || e.isFinishing());
		return e;
	}

	/** Taps the file in the left panel (Main started on its folder) and opens the editor Main starts. */
	TextEditor open(File f) throws Exception {
		// Main is started only once, on the first file's folder; later files must be listed in the
		// left panel's current folder.
		if (main == null)
			start(f.getParentFile());
		tap(Main.leftPanel, row(Main.leftPanel, f.getName()));
		return editor(shadowOf(main).getNextStartedActivity());
	}

	static void menu(TextEditor e, int id) {
		shadowOf(e).clickMenuItem(id);
	}

	static void choose(Dialog d, int position) {
		ListView l = (ListView) d.findViewById(R.id.list);
		// Clicks the list item with a null view, which the dialog's item listener has to accept.
		l.performItemClick(null, position, position);
	}

	void save(TextEditor e) throws Exception {
		// Clears any old toast first, so the wait ends on this save's own "Saved" or "Save
		// failed".
		ShadowToast.reset();
		menu(e, R.string.save);
		waitUntil(() -> "Saved".equals(toast()) || "Save failed".equals(toast()));
	}

	@Test
	public void openDetectsEncodingAndLineEnding() throws Exception {
		File dir = tmp.newFolder("home");
		String zh = "中文的文本编辑器测试，这是第一行。\r\n我们在这里写一些简体中文的句子。\r\n";
		File gbk = write(new File(dir, "gbk.txt"), (zh + zh + zh).getBytes("GBK"));
		File le = write(new File(dir, "le.txt"), "\ufeffa\rbé\r".getBytes("UTF-16LE"));
		File u8 = write(new File(dir, "u8.txt"), "héllo\nworld");
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 5000; i++)
			big.append("第").append(i).append("行 line\r\n");
		File large = write(new File(dir, "large.log"), big.toString());
		TextEditor e = open(gbk);
		assertEquals((zh + zh + zh).replace("\r\n", "\n"), e.engine.getText().toString());
		// GBK bytes are reported as GB18030, and CRLF gives lineEnding 1.
		assertEquals("GB18030", label(e));
		assertEquals(1, e.searchState.lineEnding);
		assertEquals("gbk.txt", e.getTitle().toString());
		e = open(le);
		// The byte order mark is dropped from the text, CR endings become "\n" and give lineEnding
		// 2.
		assertEquals("a\nbé\n", e.engine.getText().toString());
		assertEquals("UTF-16LE", label(e));
		assertEquals(2, e.searchState.lineEnding);
		e = open(u8);
		// Text without a final line break gets one added; LF gives lineEnding 0.
		assertEquals("héllo\nworld\n", e.engine.getText().toString());
		assertEquals("UTF-8", label(e));
		assertEquals(0, e.searchState.lineEnding);
		e = open(large);
		// Makes sure the file is over 64 KiB, so it is more than one 65536-byte block.
		assertTrue(large.length() > 65536);
		assertEquals(big.toString().replace("\r\n", "\n"), e.engine.getText().toString());
		assertEquals(1, e.searchState.lineEnding);
		// gone before it is read: the failure toast, and the editor closes
		tap(Main.leftPanel, row(Main.leftPanel, "u8.txt"));
		// Deleted after the tap but before the editor starts, so the read itself fails.
		u8.delete();
		e = editor(shadowOf(main).getNextStartedActivity());
		assertEquals("Can't open the file", toast());
		assertTrue(e.isFinishing());
	}

	@Test
	public void documentFromAnotherAppResolvesToEditor() throws Exception {
		Uri doc = Uri.parse("content://com.example.mail/attachments/note.txt");
		// The shadow content resolver serves these bytes for the URI, so no real provider is
		// needed.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc,
				new ByteArrayInputStream("from mail\n".getBytes("UTF-8")));
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(doc, "text/plain");
		ResolveInfo r = pm.resolveActivity(view, 0);
		// Both VIEW of text/plain and EDIT of a file URI resolve to TextEditor, as declared to the
		// package manager.
		assertEquals(TextEditor.class.getName(), r.activityInfo.name);
		Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(new File("/tmp/a.txt")), "text/plain");
		assertEquals(TextEditor.class.getName(), pm.resolveActivity(edit, 0).activityInfo.name);
		TextEditor e = editor(view.setClassName(r.activityInfo.packageName, r.activityInfo.name));
		assertEquals("from mail\n", e.engine.getText().toString());
		// The title comes from the last segment of the content URI.
		assertEquals("note.txt", e.getTitle().toString());
	}

	@Test
	public void openFileReadableOnlyWithRoot() throws Exception {
		File home = tmp.newFolder("home"), sys = tmp.newFolder("sys");
		File f = write(new File(sys, "secret.conf"), "key=value\n");
		// No permission bits, so the test process cannot read the file directly.
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("---------"));
		// Points the root check at the stub su in stubs/, and resets rootChecked so the check runs
		// again in this test.
		System.setProperty("rootcheck.su", new File("stubs/su").getAbsolutePath());
		RootCheck.rootChecked = false;
		try {
			start(home);
			FileBrowser p = Main.leftPanel;
			// ".." leads from home up to the temporary folder that also holds sys.
			tap(p, row(p, ".."));
			waitUntil(() -> row(p, "sys") >= 0);
			tap(p, row(p, "sys"));
			waitUntil(() -> row(p, "secret.conf") >= 0);
			TextEditor e = open(f);
			assertEquals("key=value\n", e.engine.getText().toString());
			// The file was read through root without its permissions being changed.
			assertEquals("---------", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
		} finally {
			System.clearProperty("rootcheck.su");
			// Closes the root session and clears the flag, so later tests start without root.
			RootCheck.close();
			RootCheck.rootChecked = false;
		}
	}

	@Test
	public void editInZipIsWrittenBack() throws Exception {
		File dir = tmp.newFolder("home"), zip = new File(dir, "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("n.txt"));
			out.write("one\ntwo\n".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("m.txt"));
			out.write("m".getBytes("UTF-8"));
		}
		start(dir);
		FileBrowser p = Main.leftPanel;
		tap(p, row(p, "t.zip"));
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.size() > 2 && p.progressView.getVisibility() != 0);
		int n = 0;
		while (!((ArchiveEntry) p.zipList.get(n)).getName().equals("n.txt"))
			n++;
		tap(p, n);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Main starts the editor for a zip entry with request code 1.
		assertEquals(1, started.requestCode);
		TextEditor e = editor(started.intent);
		assertEquals("one\ntwo\n", e.engine.getText().toString());
		e.engine.getText().append("three");
		save(e);
		e.finish();
		// Passes the editor's own result code back to Main, as happens when the editor finishes.
		shadowOf(main).receiveResult(started.intent, shadowOf(e).getResultCode(), null);
		assertEquals("n.txt has changed. Write it back into the archive?", text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
		waitUntil(() -> {
			// The archive is rewritten in the background, so a read may fail part way; that counts
			// as not yet done.
			try (ZipFile z = new ZipFile(zip)) {
				return new String(z.getInputStream(z.getEntry("n.txt")).readAllBytes(), "UTF-8").equals("one\ntwo\nthree")
						&& z.getEntry("m.txt") != null;
			} catch (Exception x) {
				return false;
			}
		});
	}

	@Test
	public void undoAndRedo() throws Exception {
		TextEditor e = open(write(new File(tmp.newFolder("home"), "a.txt"), "abc"));
		assertFalse(e.undoButton.isEnabled());
		e.engine.getText().insert(3, "d");
		e.engine.getText().replace(0, 1, "X");
		// The editor shows a final "\n" that was not in the file.
		assertEquals("Xbcd\n", e.engine.getText().toString());
		// A "*" before the title marks unsaved changes.
		assertEquals("*a.txt", e.getTitle().toString());
		assertTrue(e.undoButton.isEnabled());
		assertFalse(e.redoButton.isEnabled());
		e.undoButton.performClick();
		assertEquals("abcd\n", e.engine.getText().toString());
		e.undoButton.performClick();
		assertEquals("abc\n", e.engine.getText().toString());
		assertFalse(e.undoButton.isEnabled());
		assertTrue(e.redoButton.isEnabled());
		e.redoButton.performClick();
		assertEquals("abcd\n", e.engine.getText().toString());
		e.engine.getText().insert(0, "Y");
		// A new edit after a redo clears the redo history.
		assertFalse(e.redoButton.isEnabled());
	}

	/** Fills in the find dialog opened from the toolbar and presses the button. */
	static void find(TextEditor e, String query, String replacement, boolean caseSensitive, boolean regex, int button) {
		e.findButton.performClick();
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.editText1)).setText(query);
		((EditText) d.findViewById(R.id.editText2)).setText(replacement);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(caseSensitive);
		((CheckBox) d.findViewById(R.id.checkBox2)).setChecked(regex);
		// The button decides the action: ok finds, replace replaces the current match, replaceAll
		// replaces every match.
		click(d, button);
	}

	void selected(TextEditor e, int start, int end) throws Exception {
		// Polls because a find can finish after the click returns.
		waitUntil(() -> e.engine.getSelectionStart() == start && e.engine.getSelectionEnd() == end);
	}

	@Test
	public void findReplaceAndReplaceAll() throws Exception {
		TextEditor e = open(write(new File(tmp.newFolder("home"), "a.txt"), "one Two two\nTWO three two"));
		find(e, "two", "", false, false, R.id.ok);
		// Case-insensitive "two" matches at 4 ("Two"), 8, 12 ("TWO") and 22.
		selected(e, 4, 7);
		e.nextButton.performClick();
		selected(e, 8, 11);
		e.nextButton.performClick();
		selected(e, 12, 15);
		e.prevButton.performClick();
		selected(e, 8, 11);
		// the dialog's find goes on the way the last one went: back from 8, case sensitive
		ShadowToast.reset();
		find(e, "two", "", true, false, R.id.ok);
		// The last move was backward from 8, and no case-sensitive "two" starts before 8, so the
		// selection stays at 8.
		waitUntil(() -> "Not found".equals(toast()));
		assertEquals(8, e.engine.getSelectionStart());
		e.nextButton.performClick();
		// Going forward, the next case-sensitive "two" is at 22.
		selected(e, 22, 25);
		ShadowToast.reset();
		e.nextButton.performClick();
		assertEquals("Not found", toast());
		e.engine.setSelection(12);
		find(e, "t(wo|hree)", "", true, true, R.id.ok);
		// From 12, the first match of t(wo|hree) is "three" at 16 to 21.
		selected(e, 16, 21);
		find(e, "(", "", false, true, R.id.ok);
		// The pattern does not compile, and the toast shows the PatternSyntaxException message.
		assertTrue(toast().startsWith("Unclosed group"));
		// replace takes the selected match, then selects the next
		find(e, "t(wo|hree)", "2", true, true, R.id.replace);
		// "three" becomes "2", which shifts the next "two" from 22 to 18.
		selected(e, 18, 21);
		assertEquals("one Two two\nTWO 2 two\n", e.engine.getText().toString());
		find(e, "TWO", "3", false, false, R.id.replaceAll);
		// Four case-insensitive matches: Two, two, TWO and two.
		waitUntil(() -> "4 replaced".equals(toast()));
		assertEquals("one 3 3\n3 2 3\n", e.engine.getText().toString());
		e.undoButton.performClick();
		// One undo reverts a single replacement, the one at offset 4.
		assertEquals("one Two 3\n3 2 3\n", e.engine.getText().toString());
		find(e, "zzz", "3", false, false, R.id.replaceAll);
		waitUntil(() -> "Not found".equals(toast()));
		// more than 100 replacements leave no undo history
		e.engine.setText(new String(new char[150]).replace('\0', 'x'));
		find(e, "x", "yy", false, false, R.id.replaceAll);
		waitUntil(() -> "150 replaced".equals(toast()));
		assertEquals(300, e.engine.getText().length());
		// 150 replacements is over the limit of 100 given above, so no undo history is kept.
		assertFalse(e.engine.canUndo());
	}

	@Test
	public void goToLine() throws Exception {
		TextEditor e = open(write(new File(tmp.newFolder("home"), "a.txt"), "l1\nl2\nl3"));
		String[] inputs = { "2", "80", "0", "x" };
		int[] offsets = { 3, 9, 0, 0 };
		for (int i = 0; i < inputs.length; i++) {
			menu(e, R.string.goto_line);
			Dialog d = dialog();
			assertEquals("Go to line", text(d, R.id.title));
			((EditText) d.findViewById(R.id.editText1)).setText(inputs[i]);
			click(d, R.id.ok);
			assertFalse(d.isShowing());
			assertEquals(offsets[i], e.engine.getSelectionStart());
		}
	}

	@Test
	public void chooseEncodingAndLineEndingToSaveAndReopen() throws Exception {
		File f = write(new File(tmp.newFolder("home"), "a.txt"), "héllo\n中文\n");
		TextEditor e = open(f);
		menu(e, R.string.encoding);
		ListView l = (ListView) dialog().findViewById(R.id.list);
		// A "*" marks the current encoding; GBK is the second item.
		assertEquals("*UTF-8", l.getAdapter().getItem(0));
		assertEquals("GBK", l.getAdapter().getItem(1));
		choose(dialog(), 1);
		assertEquals("GBK", label(e));
		menu(e, R.string.line_ending);
		assertEquals("*LF", ((ListView) dialog().findViewById(R.id.list)).getAdapter().getItem(0));
		// The second line-ending item gives CRLF, as the saved bytes show.
		choose(dialog(), 1);
		save(e);
		assertEquals("Saved", toast());
		assertEquals("héllo\r\n中文\r\n", read(f, "GBK"));
		menu(e, R.string.encoding);
		// Item 6 is ISO-8859-1; choosing it only changes the label until the reopen.
		choose(dialog(), 6);
		assertEquals("ISO-8859-1", label(e));
		menu(e, R.string.reopen);
		// Reopening reads the GBK bytes as ISO-8859-1, so the expected text is what that decoding
		// gives.
		String latin = read(f, "ISO-8859-1").replace("\r\n", "\n");
		waitUntil(() -> e.engine.getText().toString().equals(latin));
		assertEquals("ISO-8859-1", label(e));
		// the encoding named UTF-16 already writes its byte order mark: one mark, not two
		e.searchState.encoding = "UTF-16";
		save(e);
		assertEquals("Saved", toast());
		assertEquals(latin.replace("\n", "\r\n"), read(f, "UTF-16"));
	}

	@Test
	public void settingsAreAppliedAndKept() throws Exception {
		TextEditor e = open(write(new File(tmp.newFolder("home"), "a.txt"), "abc"));
		assertTrue(e.engine.style.wrap);
		menu(e, R.string.text_settings);
		Intent i = shadowOf(e).getNextStartedActivity();
		TextSettings s = Robolectric.buildActivity(TextSettings.class, i).setup().get();
		ListView l = s.getListView();
		for (String key : new String[] { "text_wrap", "text_bold" }) {
			android.preference.Preference p = s.findPreference(key);
			// Finds the preference's row by identity in the list adapter, then clicks that
			// position through the preference screen.
			for (int k = 0; k < l.getAdapter().getCount(); k++)
				if (l.getAdapter().getItem(k) == p)
					s.getPreferenceScreen().onItemClick(l, null, k, k);
		}
		// The setting reaches the open editor after a delay, so it is polled.
		waitUntil(() -> !e.engine.style.wrap);
		assertTrue(e.engine.style.bold);
		assertEquals(android.graphics.Typeface.BOLD, e.engine.getTypeface().getStyle());
		TextEditor e2 = open(new File(Main.leftPanel.path, "a.txt"));
		// A newly opened editor gets the same settings, so they are stored and not only applied to
		// one editor.
		assertFalse(e2.engine.style.wrap);
		assertTrue(e2.engine.style.bold);
	}

	@Test
	public void saveKeepsEncodingAndAsksOnLeaving() throws Exception {
		File dir = tmp.newFolder("home");
		File f = write(new File(dir, "a.txt"), "\ufeffab\r\ncd\r\n".getBytes("UTF-16LE"));
		TextEditor e = open(f);
		e.engine.getText().insert(0, "X");
		save(e);
		assertEquals("Saved", toast());
		assertEquals("a.txt", e.getTitle().toString());
		// Saving keeps UTF-16LE, the mark and CRLF endings.
		assertEquals("\ufeffXab\r\ncd\r\n", read(f, "UTF-16LE"));
		// The content from before the save is kept in a.txt.bak.
		assertEquals("\ufeffab\r\ncd\r\n", read(new File(dir, "a.txt.bak"), "UTF-16LE"));
		// leaving: cancel stays, "don't save" leaves the file as it is
		e.engine.getText().insert(0, "Y");
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals("Save the changes?", text(dialog(), R.id.msg));
		click(dialog(), R.id.cancel);
		assertFalse(e.isFinishing());
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		// button2 leaves without saving, so the file keeps the previously saved text.
		click(dialog(), R.id.button2);
		assertTrue(e.isFinishing());
		assertEquals("\ufeffXab\r\ncd\r\n", read(f, "UTF-16LE"));
		// "save" saves, then leaves
		e = open(f);
		e.engine.getText().insert(0, "Z");
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		// button1 saves and then finishes; saving is asynchronous, so finishing is polled.
		click(dialog(), R.id.button1);
		TextEditor e2 = e;
		waitUntil(() -> e2.isFinishing());
		assertEquals("\ufeffZXab\r\ncd\r\n", read(f, "UTF-16LE"));
		// an old .bak that cannot be removed: nothing written, the failure toast
		new File(dir, "a.txt.bak").delete();
		// Makes a.txt.bak a folder that is not empty, so the old backup cannot be removed.
		write(new File(dir, "a.txt.bak/x"), "x");
		e = open(f);
		e.engine.getText().insert(0, "W");
		save(e);
		assertEquals("Save failed", toast());
		// The save fails before anything is written, so the file keeps its earlier content.
		assertEquals("\ufeffZXab\r\ncd\r\n", read(f, "UTF-16LE"));
	}

	@Test
	public void noticesFilesChangedOrDeletedByTheApp() throws Exception {
		File dir = tmp.newFolder("home");
		File f = write(new File(dir, "a.txt"), "old");
		write(new File(dir, "new/a.txt"), "new!");
		TextEditor e = open(f);
		// Pauses and stops the editor, as if the user had left for the file manager.
		controller.pause().stop();
		// Constructing the copier starts the copy of new/a.txt over the a.txt in dir, which brings
		// up the overwrite prompt.
		new FileCopier(new String[] { "a.txt" }, dir.getCanonicalPath() + "/new/", dir.getCanonicalPath() + "/");
		waitUntil(() -> dialog().findViewById(R.id.button1) != null && dialog().isShowing());
		click(dialog(), R.id.button1);
		// "new!" is 4 bytes, so the length shows the copy has landed.
		waitUntil(() -> f.length() == 4);
		controller.restart().resume();
		// On resume the editor reloads the changed file, with its added final break, and the title
		// has no "*".
		waitUntil(() -> e.engine.getText().toString().equals("new!\n"));
		assertEquals("a.txt", e.getTitle().toString());
		controller.pause().stop();
		new DeleteDialog(new String[] { "a.txt" }, dir.getCanonicalPath() + "/");
		waitUntil(() -> !f.exists());
		controller.restart().resume();
		// After the delete the editor keeps its text and marks it unsaved, since the file is gone.
		assertEquals("*a.txt", e.getTitle().toString());
		assertEquals("new!\n", e.engine.getText().toString());
	}
}
