package app.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import bin.editor.AppTest;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZipTest extends AppTest {

	/** A zip of name, content pairs; a name ending in "/" is a folder entry. */
	static File zip(File f, Object... pairs) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < pairs.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) pairs[i]));
				out.write(pairs[i + 1] instanceof String ? ((String) pairs[i + 1]).getBytes("UTF-8") : (byte[]) pairs[i + 1]);
			}
		}
		return f;
	}

	/** Name to content as java.util.zip reads it back: local headers with CRC checks, and the central directory. */
	static Map<String, String> unzip(File f) throws Exception {
		Map<String, String> m = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(f))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				m.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
		}
		try (ZipFile z = new ZipFile(f)) {
			assertEquals(m.size(), z.size());
		}
		return m;
	}

	static int entry(FileBrowser p, String name) {
		for (int i = 0; i < p.zipList.size(); i++)
			if (((ArchiveEntry) p.zipList.get(i)).getName().equals(name))
				return i;
		return -1;
	}

	static boolean idle(FileBrowser p) {
		return p.progressView.getVisibility() != 0;
	}

	/** Taps the zip of that name in the panel and waits for its listing. */
	static FileBrowser open(FileBrowser p, String name) throws Exception {
		tap(p, row(p, name));
		waitUntil(() -> p.adapter.listMode == 1 && p.zipList.size() > 0 && idle(p));
		return p;
	}

	/** Shows dir in the right (inactive) panel. */
	static void other(File dir) throws Exception {
		Main.rightPanel.loadPath(dir.getCanonicalPath() + "/");
		waitUntil(() -> Main.rightPanel.path.equals(dir.getPath() + "/") && idle(Main.rightPanel));
	}

	/** Long-presses a row and clicks a button of the menu that opens. */
	static Dialog menu(FileBrowser p, int position, int button) {
		ListView list = p.listView;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		Dialog d = dialog();
		if (button != 0)
			click(d, button);
		return d;
	}

	void waitToast(int id) throws Exception {
		System.err.println("T " + System.currentTimeMillis() % 100000 + " " + main.getString(id));
		waitUntil(() -> main.getString(id).equals(toast()));
		ShadowToast.reset();
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browseEnterAndLeave() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "b.txt", "b", "a/x.txt", "x", "c/", "");
		write(new File(dir, "bad.zip"), "not a zip");
		start(dir);
		FileBrowser p = Main.leftPanel;
		tap(p, row(p, "bad.zip"));
		waitToast(R.string.openfile_f);
		assertEquals(0, p.adapter.listMode);
		open(p, "t.zip");
		assertEquals(0, entry(p, ".."));
		assertEquals(1, entry(p, "a/"));
		assertEquals(2, entry(p, "c/"));
		assertEquals(3, entry(p, "b.txt"));
		assertEquals("t.zip/", Main.pathLabel.getText().toString());
		assertEquals("Folder:2,File:1", Main.rightCount.getText().toString());
		// the same archive in the other panel
		Main.switchPanel(false);
		other(dir);
		tap(Main.rightPanel, row(Main.rightPanel, "t.zip"));
		waitToast(R.string.alreadyopen);
		assertEquals(0, Main.rightPanel.adapter.listMode);
		Main.switchPanel(true);
		tap(p, 1);
		waitUntil(() -> entry(p, "a/x.txt") == 1 && idle(p));
		assertEquals("t.zip/a/", Main.pathLabel.getText().toString());
		tap(p, 0);
		waitUntil(() -> entry(p, "b.txt") == 3 && idle(p));
		tap(p, 1);
		waitUntil(() -> entry(p, "a/x.txt") == 1 && idle(p));
		back(main);
		waitUntil(() -> entry(p, "b.txt") == 3 && idle(p));
		back(main);
		waitUntil(() -> p.adapter.listMode == 0 && row(p, "t.zip") > 0);
		assertEquals(dir.getCanonicalPath() + "/", p.path);
	}

	@Test
	public void sortReloadAndThumbnails() throws Exception {
		File dir = tmp.newFolder("home");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		File t = zip(new File(dir, "t.zip"), "big.txt", "123456789", "mid.txt", "12345", "small.txt", "1", "a/x.txt", "x",
				"p.png", png.toByteArray(), "q/p2.png", png.toByteArray());
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		assertEquals(3, entry(p, "big.txt"));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, KeyEvent.KEYCODE_MENU));
		click(dialog(), R.id.menu_sort);
		Dialog d = dialog();
		click(d, R.id.radioButton3);
		click(d, R.id.checkBox1);
		click(d, R.id.ok);
		waitUntil(() -> idle(p) && entry(p, "big.txt") == 4);
		assertEquals(3, entry(p, "p.png"));
		assertEquals(1, entry(p, "a/"));
		assertEquals(2, entry(p, "q/"));
		assertEquals(6, entry(p, "small.txt"));
		// thumbnail decoded from the entry, saved under its CRC and shown in its row
		long crc = ((ArchiveEntry) p.zipList.get(entry(p, "p.png"))).getCrc();
		File cached = new File(dir, "MT/.thumbnails/" + Long.toHexString(crc) + ".png");
		waitUntil(() -> cached.exists());
		waitUntil(() -> icon(p, "p.png") instanceof BitmapDrawable);
		// an entry of the same CRC elsewhere shows it at once
		tap(p, entry(p, "q/"));
		waitUntil(() -> entry(p, "q/p2.png") == 1 && idle(p));
		assertTrue(icon(p, "q/p2.png") instanceof BitmapDrawable);
		// changed on disk: the inner folder is kept while it exists, else the root is shown
		zip(t, "q/new.txt", "n", "q/p2.png", "x");
		p.refresh();
		waitUntil(() -> entry(p, "q/new.txt") > 0 && idle(p));
		assertEquals("t.zip/q/", Main.pathLabel.getText().toString());
		zip(t, "r.txt", "r");
		p.refresh();
		waitUntil(() -> entry(p, "r.txt") == 1 && idle(p));
		assertEquals("t.zip/", Main.pathLabel.getText().toString());
	}

	static android.graphics.drawable.Drawable icon(FileBrowser p, String name) {
		ListView l = p.listView;
		int i = entry(p, name) - l.getFirstVisiblePosition();
		return i < 0 || i >= l.getChildCount() ? null : ((ImageView) l.getChildAt(i).findViewById(R.id.icon)).getDrawable();
	}

	@Test
	public void entryMenusAndProperties() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "a/", "", "a/x.txt", "xyz", "a/s/", "", "b.txt", "b", "c.txt", "c");
		zip(new File(dir, "u.zip"), "u.txt", "u");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		Dialog d = menu(p, entry(p, "b.txt"), 0);
		assertEquals("b.txt", text(d, R.id.pop_title));
		assertEquals(main.getString(R.string.uncompress), text(d, R.id.textView7));
		assertFalse(d.findViewById(R.id.menu_zip).isClickable());
		assertTrue(d.findViewById(R.id.menu_rename).isClickable());
		click(d, R.id.menu_properties);
		d = dialog();
		assertEquals("b.txt", text(d, R.id.textView0));
		assertEquals("1B(1)", text(d, R.id.textView2));
		assertEquals(Long.toHexString(((ArchiveEntry) p.zipList.get(entry(p, "b.txt"))).getCrc()).toUpperCase(), text(d, R.id.textView7));
		assertEquals(8, d.findViewById(R.id.tableRow6).getVisibility());
		menu(p, entry(p, "a/"), R.id.menu_properties);
		d = dialog();
		assertEquals("3B(3)", text(d, R.id.textView2));
		assertEquals("1", text(d, R.id.textView5));
		assertEquals("1", text(d, R.id.textView6));
		assertEquals(8, d.findViewById(R.id.tableRow8).getVisibility());
		// Open on a folder enters it
		menu(p, entry(p, "a/"), R.id.menu_open);
		waitUntil(() -> entry(p, "a/x.txt") > 0 && idle(p));
		back(main);
		waitUntil(() -> entry(p, "b.txt") > 0 && idle(p));
		// several entries, with a zip in the other panel
		Main.switchPanel(false);
		other(dir);
		open(Main.rightPanel, "u.zip");
		Main.switchPanel(true);
		click(main, R.id.tb_range);
		tap(p, entry(p, "b.txt"));
		tap(p, entry(p, "c.txt"));
		d = menu(p, entry(p, "b.txt"), 0);
		assertEquals("2" + main.getString(R.string.filesize), text(d, R.id.pop_title));
		assertEquals(main.getString(R.string.add), text(d, R.id.textView7));
		assertFalse(d.findViewById(R.id.menu_rename).isClickable());
		assertTrue(d.findViewById(R.id.menu_delete).isClickable());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void extractWholeArchive() throws Exception {
		File dir = tmp.newFolder("home");
		zip(new File(dir, "t.zip"), "a/x.txt", "x", "b.txt", "b", "c.txt", "c");
		start(dir);
		FileBrowser p = Main.leftPanel;
		// into a subfolder named after it
		Dialog d = uncompress(p, R.id.radio1);
		assertEquals(main.getString(R.string.uncompress_to, "t/"), text(d, R.id.radio1));
		waitToast(R.string.un_s);
		assertEquals("x", read(new File(dir, "t/a/x.txt")));
		assertTrue(row(p, "t") > 0);
		// again: skip b.txt, overwrite all the rest
		write(new File(dir, "t/b.txt"), "old");
		write(new File(dir, "t/c.txt"), "old");
		d = uncompress(p, R.id.radio1);
		prompt("b.txt", R.id.button3);
		prompt("c.txt", R.id.button2);
		waitToast(R.string.un_s);
		assertEquals("old", read(new File(dir, "t/b.txt")));
		assertEquals("c", read(new File(dir, "t/c.txt")));
		// into a typed path; one that can't be a folder is refused
		for (String to : new String[] { dir + "/out/deep", dir + "/t.zip/in" }) {
			menu(p, row(p, "t.zip"), R.id.menu_zip);
			d = dialog();
			((EditText) d.findViewById(R.id.editText1)).setText(to);
			click(d, R.id.radio2);
			click(d, R.id.ok);
		}
		waitToast(R.string.create_uncompress_dir_error);
		waitUntil(() -> new File(dir, "out/deep/a/x.txt").exists());
		// into this folder, cancelled at the prompt
		write(new File(dir, "b.txt"), "old");
		uncompress(p, R.id.radio0);
		prompt("b.txt", 0);
		assertEquals("1/3", text(progress(), R.id.textView2));
		click(dialog(), R.id.cancel);
		waitToast(R.string.cancelOperation);
		assertFalse(new File(dir, "c.txt").exists());
	}

	@Test
	public void extractSelectedIntoOtherPanel() throws Exception {
		File dir = tmp.newFolder("home");
		File out = tmp.newFolder("out");
		zip(new File(dir, "t.zip"), "a/x.txt", "x", "a/s/y.txt", "y", "a/s/z.txt", "z", "b.txt", "b");
		write(new File(out, "s/y.txt"), "old");
		start(dir);
		other(out);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		tap(p, entry(p, "a/"));
		waitUntil(() -> entry(p, "a/s/") == 1 && idle(p));
		menu(p, 1, R.id.menu_copy);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.askUn) + "\n" + out.getCanonicalPath() + "/", text(d, R.id.msg));
		click(d, R.id.button1);
		prompt("y.txt", R.id.button3);
		waitToast(R.string.un_s);
		assertEquals("old", read(new File(out, "s/y.txt")));
		assertEquals("z", read(new File(out, "s/z.txt")));
		assertFalse(new File(out, "x.txt").exists());
		// the extracted folder is marked in the other panel
		FileBrowser o = Main.rightPanel;
		waitUntil(() -> row(o, "s") > 0 && idle(o));
		int locate = main.getResources().getColor(R.color.locate);
		waitUntil(() -> ((ViewHolder) o.listView.getChildAt(row(o, "s") - o.listView.getFirstVisiblePosition()).getTag()).nameView.getCurrentTextColor() == locate);
		// one file, overwritten
		menu(p, entry(p, "a/x.txt"), R.id.menu_copy);
		click(dialog(), R.id.button1);
		waitToast(R.string.un_s);
		write(new File(out, "x.txt"), "old");
		menu(p, entry(p, "a/x.txt"), R.id.menu_copy);
		click(dialog(), R.id.button1);
		prompt("x.txt", R.id.button1);
		waitToast(R.string.un_s);
		assertEquals("x", read(new File(out, "x.txt")));
	}

	@Test
	public void openEntryEditAndWriteBack() throws Exception {
		File dir = tmp.newFolder("home");
		File t = zip(new File(dir, "t.zip"), "a/x.txt", "x", "b.bin", "b", "c.txt", "c");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		tap(p, entry(p, "b.bin"));
		waitToast(R.string.cannot_edit_file_in_zip);
		tap(p, entry(p, "a/"));
		waitUntil(() -> entry(p, "a/x.txt") == 1 && idle(p));
		tap(p, 1);
		File f = new File(dir, "MT/tmp/x.txt");
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(bin.edit.TextEditor.class.getName(), edit.getComponent().getClassName());
		assertEquals(f.getCanonicalFile(), new File(edit.getData().getPath()).getCanonicalFile());
		assertEquals("x", read(f));
		write(f, "edited");
		f.setLastModified(f.lastModified() + 5000);
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
		Dialog d = dialog();
		assertEquals(main.getString(R.string.file_changed, "x.txt"), text(d, R.id.msg));
		click(d, R.id.button1);
		waitToast(R.string.update_s);
		assertEquals("{a/x.txt=edited, b.bin=b, c.txt=c}", unzip(t).toString());
		assertEquals("x", unzip(new File(dir, "t.zip.bak")).get("a/x.txt"));
		waitUntil(() -> entry(p, "a/x.txt") == 1 && idle(p));
		// unchanged: nothing to write back
		tap(p, 1);
		waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertFalse(d.isShowing());
		assertNull(dialog().findViewById(R.id.button1));
		// menu Open: the app's own viewers are refused, others get the extracted copy
		menu(p, 1, R.id.menu_open);
		waitUntil(() -> dialog().findViewById(R.id.w_text) != null);
		click(dialog(), R.id.w_own);
		waitToast(R.string.cannot_open_native);
		click(dialog(), R.id.w_text);
		Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/*", view.getType());
		assertEquals("edited", read(new File(view.getData().getPath())));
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
		waitUntil(() -> entry(o, "..") == 0 && idle(o) && "q/".equals(o.pathState.currentPath));
		Main.switchPanel(true);
		FileBrowser p = Main.leftPanel;
		// a local folder, stored, into the folder shown there
		Dialog d = menu(p, row(p, "f"), 0);
		assertEquals(main.getString(R.string.add), text(d, R.id.textView7));
		click(d, R.id.menu_copy);
		d = dialog();
		assertEquals(t.getPath(), text(d, R.id.editText1));
		click(d, R.id.checkBox1);
		click(d, R.id.ok);
		waitToast(R.string.add_s);
		waitUntil(() -> entry(o, "q/f/") == 1 && idle(o));
		assertEquals("{b.txt=b, q/=, q/f/1.txt=1, q/f/e/=}", unzip(t).toString());
		try (ZipFile z = new ZipFile(t)) {
			assertEquals(ZipEntry.STORED, z.getEntry("q/f/1.txt").getMethod());
		}
		assertEquals("{b.txt=b, q/=}", unzip(new File(dir, "t.zip.bak")).toString());
		// a clashing name at the root: skipped, then overwritten
		back(main);
		Main.switchPanel(false);
		back(main);
		waitUntil(() -> entry(o, "b.txt") > 0 && idle(o));
		Main.switchPanel(true);
		for (int radio : new int[] { R.id.radioButton2, R.id.radioButton1 }) {
			menu(p, row(p, "b.txt"), R.id.menu_copy);
			click(dialog(), radio);
			click(dialog(), R.id.ok);
			waitToast(R.string.add_s);
			assertEquals(radio == R.id.radioButton1 ? "new b" : "b", unzip(t).get("b.txt"));
		}
		// entries of another zip, copied raw; "B.TXT" skipped as it clashes
		open(p, "s.zip");
		click(main, R.id.tb_range);
		tap(p, entry(p, "s/"));
		tap(p, entry(p, "B.TXT"));
		menu(p, entry(p, "s/"), R.id.menu_copy);
		d = dialog();
		assertEquals(View.GONE, d.findViewById(R.id.linearLayout2).getVisibility());
		click(d, R.id.radioButton2);
		click(d, R.id.ok);
		waitToast(R.string.add_s);
		assertEquals("{b.txt=new b, q/=, q/f/1.txt=1, q/f/e/=, s/y.txt=y, s/z.txt=z}", unzip(t).toString());
		waitUntil(() -> entry(o, "s/") > 0 && idle(o));
		assertFalse(p.adapter.selectMode);
	}

	@Test
	public void removeAndRenameEntries() throws Exception {
		File dir = tmp.newFolder("home");
		File t = zip(new File(dir, "t.zip"), "a/", "", "a/x.txt", "x", "a/s/y.txt", "y", "b.txt", "b", "c.txt", "c", "d.txt", "d");
		start(dir);
		FileBrowser p = open(Main.leftPanel, "t.zip");
		menu(p, entry(p, "b.txt"), R.id.menu_delete);
		assertEquals(main.getString(R.string.askremove), text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
		waitToast(R.string.remove_s);
		waitUntil(() -> entry(p, "b.txt") == -1 && idle(p));
		assertEquals("{a/=, a/s/y.txt=y, a/x.txt=x, c.txt=c, d.txt=d}", unzip(t).toString());
		// a file renamed, then a folder with what is in it
		menu(p, entry(p, "c.txt"), R.id.menu_rename);
		assertEquals("c.txt", text(dialog(), R.id.editText1));
		((EditText) dialog().findViewById(R.id.editText1)).setText("e.txt");
		click(dialog(), R.id.ok);
		waitToast(R.string.rename_s);
		menu(p, entry(p, "a/"), R.id.menu_rename);
		assertEquals("a", text(dialog(), R.id.editText1));
		((EditText) dialog().findViewById(R.id.editText1)).setText("z");
		click(dialog(), R.id.ok);
		waitToast(R.string.rename_s);
		waitUntil(() -> entry(p, "z/") > 0 && entry(p, "e.txt") > 0 && idle(p));
		assertEquals("{d.txt=d, e.txt=c, z/=, z/s/y.txt=y, z/x.txt=x}", unzip(t).toString());
		// a folder and a file removed together
		click(main, R.id.tb_range);
		tap(p, entry(p, "z/"));
		tap(p, entry(p, "d.txt"));
		menu(p, entry(p, "z/"), R.id.menu_delete);
		click(dialog(), R.id.button1);
		waitToast(R.string.remove_s);
		assertEquals("{e.txt=c}", unzip(t).toString());
		waitUntil(() -> p.zipList.size() == 2 && idle(p));
	}

	@Test
	public void createZipFromOneOrSeveralItems() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "f/1.txt"), "1");
		new File(dir, "f/e").mkdirs();
		write(new File(dir, "g.txt"), "g");
		start(dir);
		FileBrowser p = Main.leftPanel;
		Dialog d = menu(p, row(p, "f"), 0);
		assertEquals(main.getString(R.string.compression), text(d, R.id.textView4));
		click(d, R.id.menu_zip);
		d = dialog();
		assertEquals(dir.getCanonicalPath() + "/f.zip", text(d, R.id.editText1));
		assertEquals(View.GONE, d.findViewById(R.id.linearLayout3).getVisibility());
		((EditText) d.findViewById(R.id.editText2)).setText("1");
		click(d, R.id.ok);
		waitUntil(() -> row(p, "f.zip") > 0);
		assertEquals("{f/1.txt=1, f/e/=}", unzip(new File(dir, "f.zip")).toString());
		// an existing name is refused and the dialog stays
		menu(p, row(p, "f"), R.id.menu_zip);
		d = dialog();
		click(d, R.id.ok);
		waitToast(R.string.file_exists);
		assertTrue(d.isShowing());
		click(d, R.id.cancel);
		// several, named after the folder, stored
		click(main, R.id.tb_range);
		tap(p, row(p, "f"));
		tap(p, row(p, "g.txt"));
		menu(p, row(p, "g.txt"), R.id.menu_zip);
		d = dialog();
		assertEquals(dir.getCanonicalPath() + "/home.zip", text(d, R.id.editText1));
		click(d, R.id.checkBox1);
		click(d, R.id.ok);
		waitUntil(() -> row(p, "home.zip") > 0);
		File home = new File(dir, "home.zip");
		assertEquals("{f.zip=, f/1.txt=1, f/e/=, g.txt=g}".replace("f.zip=, ", ""), unzip(home).toString());
		try (ZipFile z = new ZipFile(home)) {
			assertEquals(ZipEntry.STORED, z.getEntry("g.txt").getMethod());
		}
	}

	Dialog uncompress(FileBrowser p, int radio) {
		menu(p, row(p, "t.zip"), R.id.menu_zip);
		Dialog d = dialog();
		click(d, radio);
		click(d, R.id.ok);
		return d;
	}

	/** Waits for the overwrite prompt for that name and answers it (0: leaves it open). */
	Dialog prompt(String name, int button) throws Exception {
		waitUntil(() -> dialog().findViewById(R.id.button3) != null && (name + main.getString(R.string.exist)).equals(text(dialog(), R.id.msg)));
		Dialog d = dialog();
		if (button != 0)
			click(d, button);
		return d;
	}

	/** The progress dialog on screen. */
	static Dialog progress() {
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.progressBar2) != null)
				return d;
		return null;
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
