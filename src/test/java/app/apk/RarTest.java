/*
 * Robolectric tests that drive the two-panel file browser through RAR archives: browsing and
 * sorting entries, the file menus, extraction with its overwrite prompts and cancels, opening
 * entries in viewers, broken or encrypted archives, and properties. Most archives are built in
 * memory by rar() and block() as stored RAR 4 files and saved by begin() as a.rar in a fresh home
 * folder; the one compressed case uses the bundled SOLID fixture. Each test must call begin()
 * first, since it sets home and left, and the helpers below read the panels, dialogs and toasts
 * left on the main looper.
 */
package app.apk;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import bin.editor.AppTest;
import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class RarTest extends AppTest {
	/** libarchive's test fixture test_read_format_rar4_solid.rar: RAR 2.9 LZ, solid; testfile.png (87 B), testfile.jpg (220 B). */
	static final byte[] SOLID = Base64.getDecoder().decode("UmFyIRoHADvQcwgADQAAAAAAAABi1HSAgCwAVAAAAFcAAAAAYqywrwAAISodNQwAIAAAAHRlc3RmaWxlLnBuZ6cYiMX7tULR897V97LJcCVPgb9JW1J0DJ3ukwewTcUCQiputgFGDJCnubWnHO/4c4el/AJp4DyMDjVALGZQK+zIaypHmA42BALAAAAAv4hn9qn/1CendJCALAC2AAAA3AAAAABssXDaAAAhKh01DAAgAAAAdGVzdGZpbGUuanBnxxX+z/gkrouQDzSv1u8s0Ygzi3zVeQ92ntYYIx7f/I5GdzN/853A5clS/vS6cV3TaW4JleYhUwY3gUD9vUjVWw/YNypM8nkgwX2UeoXpCnwzKfQj1zPAsdu79eJeVxeoVsthIzzwW5HXB/7y0AtDOi5mkS1aYpKoEYps4If4dZCzCo1aw0gEyV0EwSYv9oyQpEy2TLb5WCA24b1Tb5GPplNtL3loXpenXtPf5G0AAL+IZ/ap/9TEPXsAQAcA");
	/**
	 * Set by begin(); save(), read() and every path check resolve against it.
	 */
	File home;
	FileBrowser left;

	/** A stored (method 0x30) RAR 4 archive of name, text pairs (null text: a folder); header CRCs are CRC32's low 16 bits. */
	static byte[] rar(String... a) throws Exception {
		return rar(Charset.defaultCharset(), a);
	}

	/** Names stored in that charset, with no flag for it. */
	static byte[] rar(Charset names, String... a) throws Exception {
		// Layout: the seven-byte RAR 4 marker, a main header with six zero bytes of body, one file
		// header plus its raw data per pair, then an end block.
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 7, 0});
		block(o, 0x73, 0, new byte[6]);
		// Names and texts come in pairs, so an odd count of arguments throws
		// ArrayIndexOutOfBoundsException on a[i + 1].
		for (int i = 0; i < a.length; i += 2) {
			// Separators are turned into backslashes as RAR stores them; only the name uses the
			// given charset, while the data uses the default one, and a folder has no data at all.
			byte[] n = a[i].replace('/', '\\').getBytes(names), d = a[i + 1] == null ? new byte[0] : a[i + 1].getBytes();
			// 25 fixed bytes: packed and unpacked sizes, host byte, data CRC, time, version,
			// method, name length and the 4-byte attributes, then the name itself.
			ByteBuffer b = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
			// Packed and unpacked sizes are equal because the data is stored as is, and the full
			// 32-bit CRC of the data goes in the file header.
			b.putInt(d.length).putInt(d.length).put((byte) 0).putInt((int) crc(d)).putInt(0x50220000).put((byte) 20).put((byte) 0x30)
					.putShort((short) n.length).putInt(a[i + 1] == null ? 0x10 : 0x20).put(n);
			// A folder's flags add 0xe0 to 0x8000 and its attributes are 0x10 rather than 0x20.
			block(o, 0x74, a[i + 1] == null ? 0x80e0 : 0x8000, b.array());
			o.write(d);
		}
		block(o, 0x7b, 0x4000, new byte[0]);
		return o.toByteArray();
	}

	/**
	 * Writes one block: a 2-byte header CRC, then type, flags and a size that counts those 2 CRC
	 * bytes too, so an empty body gives a size of 7.
	 */
	static void block(ByteArrayOutputStream o, int type, int flags, byte[] body) throws Exception {
		ByteBuffer h = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		// The CRC covers type, flags, size and body but not itself, which is why the buffer is
		// built before the CRC is written.
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		// ByteArrayOutputStream.write keeps only the low 8 bits, so these two calls emit the low
		// 16 bits of the CRC32 in little-endian order.
		o.write((int) crc(h.array()));
		o.write((int) crc(h.array()) >> 8);
		o.write(h.array());
	}

	static long crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b);
		return c.getValue();
	}

	static byte[] sample() throws Exception {
		// The docs folder has its own entry, but img exists only through img/x.png; data sizes are
		// 3, 8, 1 and 2 bytes, which the size sort and the properties test rely on.
		return rar("docs", null, "docs/b.txt", "bee", "z.txt", "zzzzzzzz", "m.txt", "m", "img/x.png", "px");
	}

	File save(String name, byte[] data) throws Exception {
		File f = new File(home, name);
		Files.write(f.toPath(), data);
		return f;
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(home, name).toPath()));
	}

	/** Starts on a folder that holds a.rar. */
	void begin(byte[] rar) throws Exception {
		home = tmp.newFolder("home");
		save("a.rar", rar);
		start(home);
		left = Main.leftPanel;
	}

	/** Taps a rar in the left panel: it shows the archive's root. */
	void open(String name) throws Exception {
		// row() finds a.rar among the local files; tapping an archive opens it in the same panel,
		// and label() waits until the path label reads name + "/".
		tap(left, row(left, name));
		label(name + "/");
	}

	void label(String s) throws Exception {
		waitUntil(() -> Main.pathLabel.getText().toString().equals(s));
	}

	void back() throws Exception {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	List<String> names() {
		List<String> l = new ArrayList<String>();
		// The list holds RarEntry objects including the ".." row, so index 0 is always the parent
		// entry, and entry() returns list positions that tap and longPress can use directly.
		for (Object o : left.archiveList)
			l.add(((RarEntry) o).getName());
		return l;
	}

	int entry(String name) {
		return names().indexOf(name);
	}

	void longPress(int position) {
		ListView list = left.listView;
		// Calls the listener directly with a freshly built row view, passing the position also as
		// the item id, then runs the main looper so the menu dialog is shown.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Selection mode (the toolbar's select, then a touch of the list), and taps on the named rows. */
	void select(String... rows) {
		main.findViewById(R.id.tb_select).performClick();
		// The touch down followed by cancel is the list touch that selection mode needs after the
		// toolbar click, and it taps no row.
		left.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		left.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		for (String name : rows)
			tap(left, entry(name));
	}

	/** Waits for a dialog whose message reads msg. */
	Dialog message(String msg) throws Exception {
		// Checks that the msg view exists before reading it, because dialog() may still be a
		// dialog without one while the work runs.
		waitUntil(() -> dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).equals(msg));
		return dialog();
	}

	Dialog prompt(String name) throws Exception {
		return message(name + str(R.string.exist));
	}

	/** The last extract progress dialog shown (an overwrite prompt may already stand above it). */
	static Dialog progress() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		// Walks back from the newest dialog because an overwrite prompt can be shown above the
		// progress dialog; with no progress dialog at all it runs past index 0 and throws
		// IndexOutOfBoundsException.
		for (int i = l.size() - 1; ; i--)
			if (l.get(i).findViewById(R.id.progressBar1) != null)
				return l.get(i);
	}

	void awaitToast(int id) throws Exception {
		waitUntil(() -> str(id).equals(toast()));
		// Resetting lets a later awaitToast for the same string wait for a new toast instead of
		// matching the old one.
		ShadowToast.reset();
	}

	String str(int id) {
		return main.getString(id);
	}

	@Test
	public void browseEnterUpAndSort() throws Exception {
		begin(sample());
		open("a.rar");
		assertEquals(List.of("..", "docs", "img", "m.txt", "z.txt"), names());
		// sample() has two folders, docs and img, and two root files, m.txt and z.txt.
		assertEquals(str(R.string.dir) + ":2," + str(R.string.file) + ":2", left.title);
		tap(left, entry("docs"));
		label("a.rar/docs/");
		assertEquals(List.of("..", "docs/b.txt"), names());
		tap(left, 0);
		label("a.rar/");
		tap(left, entry("img"));
		label("a.rar/img/");
		assertEquals(List.of("..", "img/x.png"), names());
		back();
		label("a.rar/");
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(dialog(), R.id.menu_sort);
		Dialog sort = dialog();
		click(sort, R.id.radioButton3);
		click(sort, R.id.checkBox1);
		click(sort, R.id.ok); // by size, descending
		// By size descending z.txt (8 bytes) comes before m.txt (1 byte), while the folders stay
		// ahead of the files.
		waitUntil(() -> names().equals(List.of("..", "docs", "img", "z.txt", "m.txt")));
		back();
		// listMode 0 with a.rar listed means the panel has left the archive for the local folder,
		// and pathState is then cleared.
		waitUntil(() -> left.adapter.listMode == 0 && row(left, "a.rar") > 0);
		assertNull(left.pathState);
		// already open in the other panel
		Main.rightPanel.openArchivePath(new File(home, "a.rar").getPath());
		waitUntil(() -> Main.rightPanel.archiveList.size() > 0);
		tap(left, row(left, "a.rar"));
		// The right panel already holds a.rar open, so tapping it on the left only shows the toast
		// and the left panel stays in local mode.
		awaitToast(R.string.alreadyopen);
		assertEquals(0, left.adapter.listMode);
	}

	@Test
	public void namesReadInTheCharsetTheyWereWrittenIn() throws Exception {
		// The names are written in GBK with no charset flag, so the listing only matches if the
		// reader decodes them in that same charset.
		begin(rar(Charset.forName("GBK"), "文档/说明书.txt", "a", "风景照片.png", "b"));
		open("a.rar");
		assertEquals(List.of("..", "文档", "风景照片.png"), names());
		tap(left, entry("文档"));
		label("a.rar/文档/");
		assertEquals(List.of("..", "文档/说明书.txt"), names());
	}

	@Test
	public void fileMenuForOneEntryAndForSeveral() throws Exception {
		begin(sample());
		open("a.rar");
		longPress(entry("z.txt"));
		Dialog menu = dialog();
		assertEquals("z.txt", text(menu, R.id.pop_title));
		assertEquals(str(R.string.uncompress), text(menu, R.id.textView7));
		assertTrue(menu.findViewById(R.id.menu_open).isClickable() && menu.findViewById(R.id.menu_properties).isClickable());
		// Entries in an archive can be opened or inspected, but delete and rename are not
		// clickable.
		assertFalse(menu.findViewById(R.id.menu_delete).isClickable() || menu.findViewById(R.id.menu_rename).isClickable());
		menu.dismiss();
		select("m.txt", "docs");
		longPress(0);
		menu = dialog();
		// With rows selected the menu title is the selection count, 2 here, and only the actions
		// for several entries stay clickable.
		assertEquals("2" + str(R.string.filesize), text(menu, R.id.pop_title));
		assertTrue(menu.findViewById(R.id.menu_copy).isClickable());
		assertFalse(menu.findViewById(R.id.menu_open).isClickable() || menu.findViewById(R.id.menu_properties).isClickable());
	}

	/** Long-press a.rar in the local panel, then its zip button ("uncompress"): the extract dialog. */
	Dialog uncompress() {
		longPress(row(left, "a.rar"));
		assertEquals(str(R.string.uncompress), text(dialog(), R.id.textView4));
		click(dialog(), R.id.menu_zip);
		return dialog();
	}

	/** The extract dialog with a destination choice (radio2 with a typed path), then OK. */
	void extractAll(int choice, String path) {
		Dialog d = uncompress();
		((RadioGroup) d.findViewById(R.id.radioGroup1)).check(choice);
		((EditText) d.findViewById(R.id.editText1)).setText(path);
		click(d, R.id.ok);
	}

	@Test
	public void extractWholeArchiveWithDestinationsOverwriteAndCancel() throws Exception {
		begin(sample());
		Dialog d = uncompress();
		// The default destination radio1 is the archive name without its extension, "a/", next to
		// the archive.
		assertEquals(String.format(str(R.string.uncompress_to), "a/"), text(d, R.id.radio1));
		click(d, R.id.ok);
		Dialog progress = progress();
		awaitToast(R.string.un_s);
		assertEquals("100%", text(progress, R.id.textView1));
		// At the end the progress dialog reads 100% and is dismissed.
		assertFalse(progress.isShowing());
		assertEquals("bee", read("a/docs/b.txt"));
		assertEquals("px", read("a/img/x.png"));
		assertEquals("zzzzzzzz", read("a/z.txt"));
		extractAll(R.id.radio2, home + "/typed");
		awaitToast(R.string.un_s);
		assertEquals("m", read("typed/m.txt"));
		write(new File(home, "typed/m.txt"), "mine");
		// The typed destination is an existing file, so the output folder cannot be created and
		// only the error toast appears.
		extractAll(R.id.radio2, home + "/typed/m.txt");
		assertEquals(str(R.string.create_uncompress_dir_error), toast());
		// skip, then skip all
		write(new File(home, "typed/docs/b.txt"), "old");
		extractAll(R.id.radio2, home + "/typed");
		// button3 skips one existing file and button4 skips every later clash, so b.txt keeps
		// "old" and m.txt keeps "mine".
		click(prompt("b.txt"), R.id.button3);
		click(prompt("z.txt"), R.id.button4);
		awaitToast(R.string.un_s);
		assertEquals("old", read("typed/docs/b.txt"));
		assertEquals("mine", read("typed/m.txt"));
		// overwrite, then the progress dialog's cancel while the next prompt waits
		extractAll(R.id.radio2, home + "/typed");
		Dialog running = progress();
		click(prompt("b.txt"), R.id.button1);
		Dialog prompt = prompt("z.txt");
		// The cancel on the progress dialog is pressed while the z.txt prompt is still open;
		// answering that prompt afterwards still ends with the cancel toast, and m.txt, which
		// follows z.txt, is never written.
		click(running, R.id.cancel);
		awaitToast(R.string.cancelOperation);
		click(prompt, R.id.button1);
		awaitToast(R.string.cancelOperation);
		assertFalse(running.isShowing());
		assertEquals("bee", read("typed/docs/b.txt"));
		assertEquals("mine", read("typed/m.txt"));
		// the prompt's own cancel
		click(uncompress(), R.id.ok);
		click(prompt("b.txt"), R.id.cancel);
		awaitToast(R.string.cancelOperation);
	}

	@Test
	public void extractCompressedSolidArchiveAndBrokenOnes() throws Exception {
		begin(SOLID);
		// radio0 takes no typed path, so null is passed and the files land directly in home.
		extractAll(R.id.radio0, null);
		awaitToast(R.string.un_s);
		byte[] png = Files.readAllBytes(new File(home, "testfile.png").toPath()), jpg = Files.readAllBytes(new File(home, "testfile.jpg").toPath());
		assertEquals(87, png.length);
		// Checks the PNG signature bytes and, below, the second byte of the JPEG start marker, so
		// the solid stream was decoded for both entries.
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(220, jpg.length);
		assertEquals(0xd8, jpg[1] & 255);
		// a changed data byte: the CRC error; the part written is dropped
		byte[] broken = rar("m.txt", "m", "z.txt", "zzzz");
		// The last 7 bytes are the end block, so length - 9 falls inside z.txt's data "zzzz" and
		// only z.txt's CRC no longer matches.
		broken[broken.length - 9]++;
		save("a.rar", broken);
		click(uncompress(), R.id.ok);
		message("crcError");
		// m.txt comes first and is kept, while the partly written z.txt is removed.
		assertArrayEquals(new String[] {"m.txt"}, new File(home, "a").list());
		// the archive gone before OK
		Dialog d = uncompress();
		// The archive is deleted after the dialog opens but before OK, so the extraction fails to
		// open it.
		new File(home, "a.rar").delete();
		click(d, R.id.ok);
		awaitToast(R.string.openfile_f);
	}

	/** The entry's copy button ("uncompress"), then OK in the confirm dialog that names the other panel's folder. */
	void extractToOther(int position) {
		longPress(position);
		click(dialog(), R.id.menu_copy);
		// The confirm text is the askUn string, a line break, and the right panel's current path.
		assertEquals(str(R.string.askUn) + "\n" + Main.rightPanel.path, text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
	}

	@Test
	public void extractSelectedEntriesIntoTheOtherPanel() throws Exception {
		begin(sample());
		new File(home, "out").mkdir();
		open("a.rar");
		Main.rightPanel.goToPath(home.getCanonicalPath() + "/out/");
		waitUntil(() -> Main.rightPanel.path.endsWith("/out/") && Main.rightPanel.adapter.getCount() > 0);
		extractToOther(entry("docs"));
		awaitToast(R.string.un_s);
		waitUntil(() -> row(Main.rightPanel, "docs") > 0);
		assertEquals("bee", read("out/docs/b.txt"));
		assertFalse(new File(home, "out/z.txt").exists());
		// inside docs the names are relative to it; an existing file: skip, cancel, overwrite
		write(new File(home, "out/b.txt"), "old");
		tap(left, entry("docs"));
		label("a.rar/docs/");
		// Inside docs position 1 is docs/b.txt, and it is extracted as b.txt directly under out.
		extractToOther(1);
		click(prompt("b.txt"), R.id.button3);
		awaitToast(R.string.un_s);
		assertEquals("old", read("out/b.txt"));
		extractToOther(1);
		click(prompt("b.txt"), R.id.cancel);
		awaitToast(R.string.cancelOperation);
		assertEquals("old", read("out/b.txt"));
		extractToOther(1);
		click(prompt("b.txt"), R.id.button1);
		awaitToast(R.string.un_s);
		assertEquals("bee", read("out/b.txt"));
		// several at the root
		tap(left, 0);
		label("a.rar/");
		select("m.txt", "img");
		extractToOther(0);
		awaitToast(R.string.un_s);
		// A successful extraction of a selection also leaves selection mode.
		waitUntil(() -> !left.adapter.selectMode);
		assertEquals("m", read("out/m.txt"));
		assertEquals("px", read("out/img/x.png"));
		assertFalse(new File(home, "out/z.txt").exists());
	}

	/** Waits for the open-with dialog, picks a choice: the intent inside the chooser it started. */
	Intent openedWith(int choice) throws Exception {
		waitUntil(() -> dialog().findViewById(choice) != null);
		click(dialog(), choice);
		// The open-with choice starts a chooser, and the intent it wraps holds the viewer's type
		// and the temp file's path.
		return Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void openEntryWithTheViewerForItsType() throws Exception {
		// c.zip is a 22-byte ZIP end-of-central-directory record with nothing else, an empty zip
		// that opens as an archive.
		begin(rar("z.txt", "zzzzzzzz", "m.txt", "m", "c.zip", new String(new char[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
		open("a.rar");
		tap(left, entry("z.txt"));
		Intent view = openedWith(R.id.w_text);
		assertEquals("text/*", view.getType());
		// Entries are extracted to MT/tmp under home before the viewer is started.
		assertEquals(new File(home, "MT/tmp/z.txt").getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());
		assertEquals("zzzzzzzz", read("MT/tmp/z.txt"));
		longPress(entry("m.txt"));
		click(dialog(), R.id.menu_open);
		assertEquals("m", new String(Files.readAllBytes(new File(openedWith(R.id.w_default).getData().getPath()).toPath())));
		// an archive opens in the panel
		tap(left, entry("c.zip"));
		label("c.zip/");
		// listMode 1 is the archive listing mode here, now showing c.zip inside the panel.
		assertEquals(1, left.adapter.listMode);
	}

	@Test
	public void openBrokenAndEncryptedArchives() throws Exception {
		// a changed data byte: the CRC error with the entry's name
		byte[] broken = rar("m.txt", "m", "z.txt", "zzzz");
		broken[broken.length - 9]++;
		begin(broken);
		// not a rar, and a rar whose headers are encrypted: an empty listing
		save("c.rar", "not a rar".getBytes());
		byte[] locked = rar("m.txt", "m");
		// Offset 10 is the low byte of the main header's flags, after the 7-byte marker, 2 CRC
		// bytes and the type byte.
		locked[10] = (byte) 0x80;
		save("d.rar", locked);
		open("a.rar");
		tap(left, entry("z.txt"));
		message("crcError: z.txt");
		// Both the plain text file and the header-encrypted rar open without error but list only
		// the ".." row.
		for (String name : new String[] {"c.rar", "d.rar"}) {
			back();
			waitUntil(() -> row(left, name) > 0);
			open(name);
			assertEquals(List.of(".."), names());
		}
	}

	@Test
	public void propertiesOfAFileAndAFolder() throws Exception {
		begin(sample());
		open("a.rar");
		longPress(entry("z.txt"));
		click(dialog(), R.id.menu_properties);
		Dialog d = dialog();
		assertEquals("z.txt", text(d, R.id.textView0));
		// Both size rows show "8B(8)" for the 8-byte stored entry, and the CRC row is the
		// upper-case hex of its CRC32.
		assertEquals("8B(8)", text(d, R.id.textView2));
		assertEquals("8B(8)", text(d, R.id.textView3));
		assertEquals(Long.toHexString(crc("zzzzzzzz".getBytes())).toUpperCase(), text(d, R.id.textView7));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow6).getVisibility());
		click(d, R.id.textView0);
		// Clicking the name copies it and shows the clipboard toast.
		assertEquals(str(R.string.copyToClipboard), toast());
		longPress(entry("img"));
		click(dialog(), R.id.menu_properties);
		d = dialog();
		assertEquals("img", text(d, R.id.textView0));
		assertEquals("1", text(d, R.id.textView5));
		assertEquals("0", text(d, R.id.textView6));
		// The img folder shows 2B, the size of its only file x.png.
		assertEquals("2B(2)", text(d, R.id.textView2));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow8).getVisibility());
	}
}
