/*
 * Drives Main's options menu in Robolectric as a user would: key() sends the menu key, menu() taps
 * an entry and returns the dialog it opened, and the tests fill that dialog in through type(),
 * click() and pick(). Each test builds its own folder under tmp and calls start() on it. It then
 * checks toasts, Main's static panels and preferences, or the files on disk. Two tests reach
 * outside the JVM: remountThroughSu calls mount and uses a su script under stubs, and the remote
 * test talks to the app's HTTP server on local port 8080 through a raw socket.
 */
package bin.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.apk.Bookmarks;
import app.apk.FileUtils;

import com.yuewen.mt.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The options menu of Main, opened with the menu key, and the screens its entries start. */
public class MenuTest extends AppTest {

	/** Ends a test's exit where the app would kill its process. */
	@Implements(Process.class)
	public static class KillShadow {
		@Implementation
		protected static void killProcess(int pid) {
			// The exit test catches this exception to learn that the exit path got as far as the
			// kill.
			throw new IllegalStateException("killed");
		}
	}

	/**
	 * Sends a full press, down then up, so the receiver sees whichever of the two it handles. A
	 * Dialog target gets the event directly; for any other target the event goes to main, which is
	 * how the options menu is opened.
	 */
	private void key(Object target, int code) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			if (target instanceof Dialog)
				((Dialog) target).dispatchKeyEvent(new KeyEvent(action, code));
			else
				main.dispatchKeyEvent(new KeyEvent(action, code));
	}

	/** Opens the options menu with the menu key, taps one entry and returns the latest dialog. */
	private Dialog menu(int id) {
		// The menu opens as a dialog, so the latest dialog right after the key is the menu itself.
		key(main, KeyEvent.KEYCODE_MENU);
		Dialog menu = dialog();
		assertTrue(menu.isShowing());
		click(menu, id);
		// The menu must close on the tap, so the dialog read next is whatever the entry opened.
		assertFalse(menu.isShowing());
		return dialog();
	}

	private static ListView list(Dialog d) {
		// AlertDialog lists come from getListView(), and the app's own dialogs keep theirs under
		// R.id.list. A dialog with neither gives null, which search() takes as meaning that no
		// results are shown yet.
		return d instanceof AlertDialog ? ((AlertDialog) d).getListView() : (ListView) d.findViewById(R.id.list);
	}

	private static String item(Dialog d, int position) {
		// The adapter item's toString() ends with the file's path for search results, so the tests
		// compare with endsWith.
		return list(d).getAdapter().getItem(position).toString();
	}

	private static void pick(Dialog d, int position) throws Exception {
		waitUntil(() -> true);
		ListView l = list(d);
		// performItemClick needs a row view, so one is built from the adapter; the position is
		// also passed as the id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		waitUntil(() -> true);
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/** Runs the search form with that pattern, case and content settings; returns the next dialog. */
	private static Dialog search(Dialog form, String pattern, boolean ignoreCase, boolean contents) throws Exception {
		type(form, R.id.editText1, pattern);
		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(ignoreCase);
		((CheckBox) form.findViewById(R.id.checkBox3)).setChecked(!contents);
		// checkBox3 is first set to the opposite of contents and then clicked, so its click
		// listener runs and leaves it at contents: for contents true it goes from false to true.
		// The listener shows searchC (visibility 0, View.VISIBLE) when content search is on and
		// hides it (8, View.GONE) otherwise.
		click(form, R.id.checkBox3);
		assertEquals(contents ? 0 : 8, form.findViewById(R.id.searchC).getVisibility());
		click(form, R.id.ok);
		// The search ends either with a dialog holding a list (the results) or with the form shown
		// again (nothing found).
		waitUntil(() -> list(dialog()) != null || form.isShowing());
		return dialog();
	}

	private static String get(String path) throws Exception {
		// One HTTP/1.0 request per connection. The server closes the socket after its reply, so
		// the \A delimiter reads the status line, headers and body as a single token. Uri.encode
		// leaves '/' alone so that the path keeps its folders.
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			OutputStream out = s.getOutputStream();
			out.write(("GET " + Uri.encode(path, "/") + " HTTP/1.0\r\n\r\n").getBytes("UTF-8"));
			return new Scanner(s.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
	}

	/**
	 * Runs a host command with stderr merged into stdout and returns only its exit code; the
	 * output is not read.
	 */
	private static int sh(String... cmd) throws Exception {
		return new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor();
	}

	@Test
	public void remountThroughSu() throws Exception {
		File dir = tmp.newFolder("mnt");
		String path = dir.getCanonicalPath();
		// the test's own tmpfs where it may mount one; else a remount it has no right to
		boolean mounted = sh("mount", "-t", "tmpfs", "tmpfs", path) == 0;
		// The su script under stubs is named through the rootcheck.su property, which finally
		// clears again.
		System.setProperty("rootcheck.su", new File("stubs/su").getAbsolutePath());
		try {
			write(new File(dir, "a.txt"), "a");
			FileUtils.prepareMount();
			start(dir);
			// The toggling checks need a real mount point; without the right to mount, only the
			// failure toast at the end is checked.
			if (mounted) {
				assertEquals(path, Main.leftPanel.rootPath);
				menu(R.id.menu_remount);
				assertEquals(main.getString(R.string.remount_ro_s), toast());
				assertEquals(0, Main.leftNavView.getVisibility());
				// mkdir failing shows that the read-only remount reached the tmpfs itself, not
				// just the panel's state.
				assertFalse(new File(dir, "b").mkdir());
				menu(R.id.menu_remount);
				assertEquals(main.getString(R.string.remount_rw_s), toast());
				assertEquals(0, Main.leftTabView.getVisibility());
				assertTrue(new File(dir, "b").mkdir());
				// Once unmounted, the folder is no longer a mount point, so the remount below must
				// fail; clearing mounted keeps finally from unmounting a second time.
				assertEquals(0, sh("umount", path));
				mounted = false;
			}
			boolean rw = Main.leftPanel.writable;
			menu(R.id.menu_remount);
			// The failure toast names the direction that was tried: ro_f when the panel was
			// writable, rw_f otherwise.
			assertEquals(main.getString(rw ? R.string.remount_ro_f : R.string.remount_rw_f), toast());
		} finally {
			System.clearProperty("rootcheck.su");
			if (mounted)
				sh("umount", path);
		}
	}

	@Test
	public void newFileAndFolder() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "a");
		start(dir);
		Dialog d = menu(R.id.menu_new);
		// An empty name is refused with a toast, and the same dialog is used for the next attempt.
		click(d, R.id.ok);
		assertEquals(main.getString(R.string.name_empty), toast());
		type(d, R.id.editText1, "a.txt");
		click(d, R.id.ok);
		// An existing name keeps the dialog open so that the name can be changed.
		assertEquals(main.getString(R.string.file_exists), toast());
		assertTrue(d.isShowing());
		type(d, R.id.editText1, "n.txt");
		click(d, R.id.ok);
		assertFalse(d.isShowing());
		assertTrue(new File(dir, "n.txt").isFile());
		// The panel is polled for the new row rather than checked right away.
		waitUntil(() -> row(Main.leftPanel, "n.txt") >= 0);

		d = menu(R.id.menu_new);
		type(d, R.id.editText1, "sub");
		// radio1 switches the dialog from creating a file to creating a folder.
		click(d, R.id.radio1);
		click(d, R.id.ok);
		assertTrue(new File(dir, "sub").isDirectory());
		waitUntil(() -> row(Main.leftPanel, "sub") >= 0);

		d = menu(R.id.menu_new);
		type(d, R.id.editText1, "c.txt");
		click(d, R.id.cancel);
		assertFalse(d.isShowing());
		assertFalse(new File(dir, "c.txt").exists());
	}

	@Test
	public void searchNamesAndShowResult() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "Alpha.TXT"), "hello world");
		write(new File(dir, "sub/beta.txt"), "bye");
		write(new File(dir, "sub/gamma.log"), "hello");
		start(dir);
		Dialog form = menu(R.id.menu_search);
		// The form shows the left panel's current path as the folder to search.
		assertEquals(Main.leftPanel.path, text(form, R.id.small));
		type(form, R.id.editText1, "");
		click(form, R.id.ok);
		assertEquals(main.getString(R.string.please_input_search_concent), toast());
		assertTrue(form.isShowing());

		// Ignoring case, *.t*t matches Alpha.TXT and sub/beta.txt but not sub/gamma.log, so there
		// are two results. Their order is not fixed, so beta's index is found first.
		Dialog results = search(form, "*.t*t", true, false);
		assertEquals(2, list(results).getCount());
		int beta = item(results, 0).endsWith("/sub/beta.txt") ? 0 : 1;
		assertTrue(item(results, 1 - beta).endsWith("/Alpha.TXT"));
		pick(results, beta);
		// Picking a result opens its folder in the left panel, and Back then returns to the search
		// root.
		waitUntil(() -> Main.leftPanel.path.endsWith("/sub/") && row(Main.leftPanel, "beta.txt") >= 0);
		key(main, KeyEvent.KEYCODE_BACK);
		waitUntil(() -> row(Main.leftPanel, "Alpha.TXT") >= 0);

		// the last results again, from the form
		form = menu(R.id.menu_search);
		// menu_show reopens the last results without searching again: still the two rows from
		// *.t*t.
		click(form, R.id.menu_show);
		assertEquals(2, list(dialog()).getCount());

		// case kept
		form = menu(R.id.menu_search);
		results = search(form, "*.TXT", false, false);
		assertEquals(1, list(results).getCount());
		assertTrue(item(results, 0).endsWith("/Alpha.TXT"));
		// nothing found: the form comes back
		form = menu(R.id.menu_search);
		search(form, "zzz", false, false);
		assertTrue(form.isShowing());
		assertEquals(main.getString(R.string.notfind), toast());

		// contents: files named *.t* holding "hello"
		type(form, R.id.editText2, "hello");
		// The form is still open from the empty search, and editText2 takes the text to look for.
		// gamma.log holds hello but its name fails the pattern, and beta.txt matches the name but
		// not the text, which leaves only Alpha.TXT.
		results = search(form, "*.t", true, true);
		assertEquals(1, list(results).getCount());
		assertTrue(item(results, 0).endsWith("/Alpha.TXT"));
	}

	@Test
	public void searchBySize() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "small.txt"), "x");
		// Built from NUL chars replaced by 'x', giving 150 KB and 300 KB; small.txt is one byte.
		// The three sizes fall below, inside and above the 100 KB to 200 KB range set later.
		write(new File(dir, "sub/big.txt"), new String(new char[150 * 1024]).replace('\0', 'x'));
		write(new File(dir, "huge.txt"), new String(new char[300 * 1024]).replace('\0', 'x'));
		start(dir);
		Dialog form = menu(R.id.menu_search);
		type(form, R.id.editText2, "");
		// textView2 is the maximum; tapping it opens a picker of preset sizes.
		click(form, R.id.textView2);
		click(dialog(), R.id.size_100kb);
		assertEquals("100KB", text(form, R.id.textView2));
		// a typed minimum above the maximum swaps the two
		click(form, R.id.textView1);
		Dialog picker = dialog();
		// Non-numeric input is refused with a toast and the picker stays open.
		type(picker, R.id.editText1, "abc");
		click(picker, R.id.ok);
		assertEquals(main.getString(R.string.please_check_input), toast());
		type(picker, R.id.editText1, "200");
		click(picker, R.id.ok);
		assertFalse(picker.isShowing());
		// 200 typed as the minimum against a 100KB maximum: the two swap to 100KB and 200KB, and
		// the maximum is stored in prefs under size_max.
		assertEquals("100KB", text(form, R.id.textView1));
		assertEquals("200KB", text(form, R.id.textView2));
		assertEquals("200KB", Main.prefs.getString("size_max", null));
		// The content field was emptied above, so only the name pattern and the size range narrow
		// the search; big.txt, at 150 KB, is the one file inside the range.
		Dialog results = search(form, "*", true, true);
		assertEquals(1, list(results).getCount());
		assertTrue(item(results, 0).endsWith("/sub/big.txt"));
		// the progress showed the folders walked
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The results dialog is the last one shown and the progress dialog the one before it. By
		// now it is closed but keeps its last message.
		Dialog progress = shown.get(shown.size() - 2);
		assertFalse(progress.isShowing());
		assertTrue(text(progress, R.id.msg).startsWith(Main.leftPanel.path));
		// back to no limits
		form = menu(R.id.menu_search);
		click(form, R.id.textView1);
		// size_wxz sets the tapped bound to unlimited.
		click(dialog(), R.id.size_wxz);
		click(form, R.id.textView2);
		click(dialog(), R.id.size_wxz);
		assertEquals(main.getString(R.string.unlimited), text(form, R.id.textView2));
		// With neither bound, all three .txt files match.
		assertEquals(3, list(search(form, "*.txt", true, true)).getCount());
	}

	@Test
	public void settingsAreReadBack() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "a");
		write(new File(dir, ".hidden"), "h");
		start(dir);
		assertTrue(row(Main.leftPanel, ".hidden") >= 0);
		menu(R.id.menu_settings);
		// Main starts the settings screen for a result with request code 0. Robolectric does not
		// launch it, so the test builds it from that same intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		MtPreferences settings = Robolectric.buildActivity(MtPreferences.class, started.intent).setup().visible().get();
		ListView rows = settings.getListView();
		// Row 0 opens a choice list, and position 2 of that list is picked; row 2 is then tapped.
		// Once the result reaches Main, it must hold listSize 2 and have hidden files turned off.
		rows.performItemClick(null, 0, 0);
		pick(ShadowAlertDialog.getLatestAlertDialog(), 2);
		rows.performItemClick(null, 2, 2);
		settings.finish();
		// Main reads the settings back when this result arrives; the panel drops .hidden only
		// after menu_refresh reloads it.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals(2, Main.listSize);
		assertFalse(Main.showHidden);
		menu(R.id.menu_refresh);
		waitUntil(() -> row(Main.leftPanel, ".hidden") < 0 && row(Main.leftPanel, "a.txt") >= 0);
	}

	@Test
	public void textCompareOfTwoSelectedFiles() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "same\nabc");
		write(new File(dir, "b.txt"), "same\nabd\nmore");
		new File(dir, "sub").mkdir();
		start(dir);
		// Tool entry 1 is text compare; with nothing selected it only shows a tip.
		pick(menu(R.id.menu_tool), 1);
		assertEquals(main.getString(R.string.text_contrast_tip), text(dialog(), R.id.msg));
		// tb_all selects every row, the sub folder included, and the compare still gets the two
		// files a.txt and b.txt.
		main.findViewById(R.id.tb_all).performClick();
		pick(menu(R.id.menu_tool), 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TextContrast screen = Robolectric.buildActivity(TextContrast.class, intent).setup().get();
		assertEquals("a.txt", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		assertEquals("b.txt", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.list);
		// a.txt has two lines and b.txt three, so the compare shows three rows, the first of them
		// a DiffView.
		assertEquals(3, rows.getChildCount());
		assertTrue(rows.getChildAt(0) instanceof DiffView);
	}

	@Test
	public void remoteServesFilesUntilMainEnds() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "hello");
		start(dir);
		// Tool entry 0 starts the app's file server on port 8080 and shows its address in a
		// dialog.
		pick(menu(R.id.menu_tool), 0);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.remote), text(d, R.id.title));
		assertTrue(text(d, R.id.msg), text(d, R.id.msg).contains(":8080/"));
		String path = dir.getCanonicalPath();
		// A folder path with a trailing slash gives an HTML listing with a link for each file.
		String listing = get(path + "/");
		assertTrue(listing, listing.startsWith("HTTP/1.0 200") && listing.contains(">a.txt</a>"));
		String file = get(path + "/a.txt");
		// The headers end with a blank line, followed by the file's bytes unchanged.
		assertTrue(file, file.startsWith("HTTP/1.0 200") && file.endsWith("\r\n\r\nhello"));
		assertTrue(get(path + "/none").startsWith("HTTP/1.0 404"));
		// After the three requests, the dialog's message ends with the count 3, two spaces and the
		// last path asked for.
		waitUntil(() -> text(d, R.id.msg).endsWith("3  " + path + "/none"));
		// Destroying Main stops the server; the loop waits until a connection to the port fails.
		main.onDestroy();
		waitUntil(() -> {
			try {
				new Socket("127.0.0.1", 8080).close();
				return false;
			} catch (Exception e) {
				return true;
			}
		});
	}

	@Test
	public void bookmarkCurrentFolder() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "a");
		start(dir);
		// A first add succeeds, and the same folder added again gives the other toast,
		// addbookmark_e.
		menu(R.id.menu_add);
		assertEquals(main.getString(R.string.addbookmark_s), toast());
		menu(R.id.menu_add);
		assertEquals(main.getString(R.string.addbookmark_e), toast());
		assertTrue(new Bookmarks().contains(dir.getCanonicalPath()));
		// the menu key closes the menu again
		key(main, KeyEvent.KEYCODE_MENU);
		Dialog menu = dialog();
		// The menu key sent to the open menu dialog closes it instead of opening another.
		key(menu, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShowing());
	}

	@Test
	public void aboutAndHelp() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "a");
		start(dir);
		Dialog about = menu(R.id.menu_about);
		// The about dialog's message is the version text.
		assertEquals("beta 15.08.15", text(about, R.id.msg));
		// OK on the about dialog opens the donate dialog, while the about dialog stays open for
		// the taps that follow.
		click(about, R.id.ok);
		assertEquals(main.getString(R.string.donate), text(dialog(), R.id.title));
		dialog().dismiss();
		click(about, R.id.qq);
		assertEquals(main.getString(R.string.copyToClipboard), toast());
		click(about, R.id.bbs);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		// textView1 closes the about dialog and opens help, whose message must equal the whole
		// help.txt asset.
		click(about, R.id.textView1);
		assertFalse(about.isShowing());
		InputStream in = main.getAssets().open("help.txt");
		assertEquals(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), text(dialog(), R.id.msg));
	}

	@Test
	@Config(shadows = KillShadow.class)
	public void exitSavesBothPaths() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "a");
		start(dir);
		try {
			// menu_exit ends in Process.killProcess, which KillShadow turns into this exception;
			// if the exception never comes, fail() reports it.
			menu(R.id.menu_exit);
			fail("not ended");
		} catch (IllegalStateException e) {
		}
		// Both panels' paths are stored under last1 and last2 before the process is killed.
		assertEquals(Main.leftPanel.path, Main.prefs.getString("last1", null));
		assertEquals(Main.rightPanel.path, Main.prefs.getString("last2", null));
	}
}
