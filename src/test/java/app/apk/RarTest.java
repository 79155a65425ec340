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
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
	/** libarchive's test fixture test_read_format_rar4_solid.rar: RAR 2.9 LZ, solid, testfile.png (87 B) and testfile.jpg (220 B). */
	static final byte[] SOLID = Base64.getDecoder().decode("UmFyIRoHADvQcwgADQAAAAAAAABi1HSAgCwAVAAAAFcAAAAAYqywrwAAISodNQwAIAAAAHRlc3RmaWxlLnBuZ6cYiMX7tULR897V97LJcCVPgb9JW1J0DJ3ukwewTcUCQiputgFGDJCnubWnHO/4c4el/AJp4DyMDjVALGZQK+zIaypHmA42BALAAAAAv4hn9qn/1CendJCALAC2AAAA3AAAAABssXDaAAAhKh01DAAgAAAAdGVzdGZpbGUuanBnxxX+z/gkrouQDzSv1u8s0Ygzi3zVeQ92ntYYIx7f/I5GdzN/853A5clS/vS6cV3TaW4JleYhUwY3gUD9vUjVWw/YNypM8nkgwX2UeoXpCnwzKfQj1zPAsdu79eJeVxeoVsthIzzwW5HXB/7y0AtDOi5mkS1aYpKoEYps4If4dZCzCo1aw0gEyV0EwSYv9oyQpEy2TLb5WCA24b1Tb5GPplNtL3loXpenXtPf5G0AAL+IZ/ap/9TEPXsAQAcA");

	/** A stored (method 0x30) RAR 4 archive of name, text pairs; a null text makes a folder. Header CRCs are CRC32's low 16 bits. */
	static byte[] rar(String... a) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 7, 0});
		block(o, 0x73, 0, new byte[6]);
		for (int i = 0; i < a.length; i += 2) {
			byte[] n = a[i].replace('/', '\\').getBytes("UTF-8"), d = a[i + 1] == null ? new byte[0] : a[i + 1].getBytes("UTF-8");
			CRC32 c = new CRC32();
			c.update(d);
			ByteBuffer b = ByteBuffer.allocate(25 + n.length).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(d.length).putInt(d.length).put((byte) 0).putInt((int) c.getValue()).putInt(0x50220000).put((byte) 20).put((byte) 0x30)
					.putShort((short) n.length).putInt(a[i + 1] == null ? 0x10 : 0x20).put(n);
			block(o, 0x74, a[i + 1] == null ? 0x80e0 : 0x8000, b.array());
			o.write(d);
		}
		block(o, 0x7b, 0x4000, new byte[0]);
		return o.toByteArray();
	}

	static void block(ByteArrayOutputStream o, int type, int flags, byte[] body) throws Exception {
		ByteBuffer h = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 c = new CRC32();
		c.update(h.array());
		o.write((int) c.getValue());
		o.write((int) c.getValue() >> 8);
		o.write(h.array());
	}

	static File save(File f, byte[] data) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			return null;
		}
	}

	File home;

	/** Starts on a folder holding a.rar and taps it: the left panel shows its root. */
	void open(byte[] rar) throws Exception {
		home = tmp.newFolder("home");
		save(new File(home, "a.rar"), rar);
		new File(home, "out").mkdir();
		start(home);
		tap(Main.leftPanel, row(Main.leftPanel, "a.rar"));
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/") && Main.leftPanel.archiveList.size() > 0);
	}

	byte[] sample() throws Exception {
		return rar("docs", null, "docs/b.txt", "bee", "z.txt", "zzzzzzzz", "m.txt", "m", "img/x.png", "px");
	}

	static List<String> names(FileBrowser panel) {
		List<String> l = new ArrayList<String>();
		for (Object o : panel.archiveList)
			l.add(((ArchiveEntry2) o).getName());
		return l;
	}

	static int entry(FileBrowser panel, String name) {
		return names(panel).indexOf(name);
	}

	static void longPress(FileBrowser panel, int position) {
		ListView list = panel.listView;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** Selection mode (the toolbar's select, then a touch of the list), and taps on the named rows. */
	void select(String... rows) {
		main.findViewById(R.id.tb_select).performClick();
		Main.leftPanel.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Main.leftPanel.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		for (String name : rows)
			tap(Main.leftPanel, entry(Main.leftPanel, name));
	}

	/** The right panel (on "/" at the start) goes to home/out; its folder then takes what is extracted. */
	void rightToOut() throws Exception {
		Main.rightPanel.goToPath(home.getCanonicalPath() + "/out/");
		waitUntil(() -> Main.rightPanel.path.endsWith("/out/") && Main.rightPanel.adapter.getCount() > 0);
	}

	/** The last extract progress dialog shown (an overwrite prompt may already stand above it). */
	static Dialog progress() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; ; i--)
			if (l.get(i).findViewById(R.id.progressBar1) != null)
				return l.get(i);
	}

	void awaitToast(int id) throws InterruptedException {
		waitUntil(() -> str(id).equals(toast()));
		ShadowToast.reset();
	}

	String str(int id) {
		return main.getString(id);
	}

	@Test
	public void browseEnterUpAndSort() throws Exception {
		open(sample());
		assertEquals(List.of("..", "docs", "img", "m.txt", "z.txt"), names(Main.leftPanel));
		assertEquals(str(R.string.dir) + ":2," + str(R.string.file) + ":2", Main.leftPanel.title);
		tap(Main.leftPanel, entry(Main.leftPanel, "docs"));
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/docs/"));
		assertEquals(List.of("..", "docs/b.txt"), names(Main.leftPanel));
		tap(Main.leftPanel, 0);
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/"));
		tap(Main.leftPanel, entry(Main.leftPanel, "img"));
		waitUntil(() -> names(Main.leftPanel).contains("img/x.png"));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/"));
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		click(dialog(), R.id.menu_sort);
		Dialog sort = dialog();
		click(sort, R.id.radioButton3);
		click(sort, R.id.checkBox1);
		click(sort, R.id.ok); // by size, descending
		waitUntil(() -> names(Main.leftPanel).equals(List.of("..", "docs", "img", "z.txt", "m.txt")));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> Main.leftPanel.adapter.listMode == 0 && row(Main.leftPanel, "a.rar") > 0);
		assertNull(Main.leftPanel.pathState);
		// open in the other panel already
		Main.rightPanel.openArchivePath(new File(home, "a.rar").getPath());
		waitUntil(() -> Main.rightPanel.archiveList.size() > 0);
		tap(Main.leftPanel, row(Main.leftPanel, "a.rar"));
		awaitToast(R.string.alreadyopen);
		assertEquals(0, Main.leftPanel.adapter.listMode);
	}

	@Test
	public void fileMenuForOneEntryAndForSeveral() throws Exception {
		open(sample());
		longPress(Main.leftPanel, entry(Main.leftPanel, "z.txt"));
		Dialog menu = dialog();
		assertEquals("z.txt", text(menu, R.id.pop_title));
		assertEquals(str(R.string.uncompress), text(menu, R.id.textView7));
		assertTrue(menu.findViewById(R.id.menu_open).isClickable() && menu.findViewById(R.id.menu_properties).isClickable());
		assertFalse(menu.findViewById(R.id.menu_delete).isClickable() || menu.findViewById(R.id.menu_rename).isClickable());
		menu.dismiss();
		select("m.txt", "docs");
		longPress(Main.leftPanel, 0);
		menu = dialog();
		assertEquals("2" + str(R.string.filesize), text(menu, R.id.pop_title));
		assertTrue(menu.findViewById(R.id.menu_copy).isClickable());
		assertFalse(menu.findViewById(R.id.menu_open).isClickable() || menu.findViewById(R.id.menu_properties).isClickable());
		// with a zip in the other panel there is nothing to extract into: copy turns to a greyed "add"
		menu.dismiss();
		Main.rightPanel.openLocalPath(save(new File(home, "c.zip"), new byte[] {0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}).getPath());
		waitUntil(() -> Main.rightPanel.adapter.listMode == 1);
		longPress(Main.leftPanel, 0);
		assertEquals(str(R.string.add), text(dialog(), R.id.textView7));
		assertFalse(dialog().findViewById(R.id.menu_copy).isClickable());
	}

	/** Long-press a.rar in the local panel, then its zip button: the extract dialog. */
	Dialog uncompress() {
		longPress(Main.leftPanel, row(Main.leftPanel, "a.rar"));
		assertEquals(str(R.string.uncompress), text(dialog(), R.id.textView4));
		click(dialog(), R.id.menu_zip);
		return dialog();
	}

	/** The extract dialog with a destination choice (and a typed path for radio2), then OK. */
	void extractAll(int choice, String path) {
		Dialog d = uncompress();
		((RadioGroup) d.findViewById(R.id.radioGroup1)).check(choice);
		((EditText) d.findViewById(R.id.editText1)).setText(path);
		click(d, R.id.ok);
	}

	@Test
	public void extractWholeArchiveWithDestinationsOverwriteAndCancel() throws Exception {
		home = tmp.newFolder("home");
		save(new File(home, "a.rar"), sample());
		start(home);
		Dialog d = uncompress();
		assertEquals(String.format(str(R.string.uncompress_to), "a/"), text(d, R.id.radio1));
		click(d, R.id.ok);
		Dialog progress = progress();
		awaitToast(R.string.un_s);
		assertEquals("100%", text(progress, R.id.textView1));
		assertFalse(progress.isShowing());
		assertEquals("bee", read(new File(home, "a/docs/b.txt")));
		assertEquals("px", read(new File(home, "a/img/x.png")));
		assertEquals("zzzzzzzz", read(new File(home, "a/z.txt")));
		// typed destination
		extractAll(R.id.radio2, home + "/typed");
		awaitToast(R.string.un_s);
		assertEquals("m", read(new File(home, "typed/m.txt")));
		// a destination that is a file is refused
		write(new File(home, "typed/m.txt"), "mine");
		extractAll(R.id.radio2, home + "/typed/m.txt");
		assertEquals(str(R.string.create_uncompress_dir_error), toast());
		// again into the typed folder: the prompt for docs/b.txt; skip, then skip all keeps m.txt
		write(new File(home, "typed/docs/b.txt"), "old");
		extractAll(R.id.radio2, home + "/typed");
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.button3);
		waitUntil(() -> text(dialog(), R.id.msg).equals("z.txt" + str(R.string.exist)));
		click(dialog(), R.id.button4);
		awaitToast(R.string.un_s);
		assertEquals("old", read(new File(home, "typed/docs/b.txt")));
		assertEquals("mine", read(new File(home, "typed/m.txt")));
		// overwrite, then cancel from the progress dialog while the next prompt waits
		extractAll(R.id.radio2, home + "/typed");
		progress = progress();
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.button1);
		waitUntil(() -> text(dialog(), R.id.msg).equals("z.txt" + str(R.string.exist)));
		Dialog prompt = dialog(), running = progress;
		click(running, R.id.cancel);
		awaitToast(R.string.cancelOperation);
		click(prompt, R.id.button1);
		awaitToast(R.string.cancelOperation);
		assertFalse(running.isShowing());
		assertEquals("bee", read(new File(home, "typed/docs/b.txt")));
		assertEquals("mine", read(new File(home, "typed/m.txt")));
		// the prompt's own cancel
		d = uncompress();
		click(d, R.id.ok);
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.cancel);
		awaitToast(R.string.cancelOperation);
	}

	@Test
	public void extractCompressedSolidArchiveAndBrokenOnes() throws Exception {
		home = tmp.newFolder("home");
		save(new File(home, "a.rar"), SOLID);
		start(home);
		extractAll(R.id.radio0, null);
		awaitToast(R.string.un_s);
		byte[] png = Files.readAllBytes(new File(home, "testfile.png").toPath()), jpg = Files.readAllBytes(new File(home, "testfile.jpg").toPath());
		assertEquals(87, png.length);
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(220, jpg.length);
		assertEquals(0xd8, jpg[1] & 255);
		// a changed data byte ends in the CRC error message; the part written is dropped
		byte[] broken = rar("m.txt", "m", "z.txt", "zzzz");
		broken[broken.length - 9]++;
		save(new File(home, "a.rar"), broken);
		click(uncompress(), R.id.ok);
		waitUntil(() -> dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).equals("crcError"));
		assertArrayEquals(new String[] {"m.txt"}, new File(home, "a").list());
		// the archive gone before OK
		Dialog d = uncompress();
		new File(home, "a.rar").delete();
		click(d, R.id.ok);
		awaitToast(R.string.openfile_f);
	}

	/** Long-press an entry, its copy button ("uncompress"), then OK in the confirm dialog naming the other panel's folder. */
	void extractToOther(int position) {
		if (position >= 0)
			longPress(Main.leftPanel, position);
		click(dialog(), R.id.menu_copy);
		assertEquals(str(R.string.askUn) + "\n" + Main.rightPanel.path, text(dialog(), R.id.msg));
		click(dialog(), R.id.button1);
	}

	@Test
	public void extractSelectedEntriesIntoTheOtherPanel() throws Exception {
		open(sample());
		rightToOut();
		File out = new File(home, "out");
		extractToOther(entry(Main.leftPanel, "docs"));
		awaitToast(R.string.un_s);
		waitUntil(() -> row(Main.rightPanel, "docs") > 0);
		assertEquals("bee", read(new File(out, "docs/b.txt")));
		assertFalse(new File(out, "z.txt").exists());
		// inside docs the names are made relative to it; an existing file is asked about: skip, then overwrite
		write(new File(out, "b.txt"), "old");
		tap(Main.leftPanel, entry(Main.leftPanel, "docs"));
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/docs/"));
		extractToOther(1);
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.button3);
		awaitToast(R.string.un_s);
		assertEquals("old", read(new File(out, "b.txt")));
		extractToOther(1);
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.cancel);
		awaitToast(R.string.cancelOperation);
		assertEquals("old", read(new File(out, "b.txt")));
		extractToOther(1);
		waitUntil(() -> text(dialog(), R.id.msg).equals("b.txt" + str(R.string.exist)));
		click(dialog(), R.id.button1);
		awaitToast(R.string.un_s);
		waitUntil(() -> read(new File(out, "b.txt")).equals("bee"));
		// several selected at the root
		tap(Main.leftPanel, 0);
		waitUntil(() -> Main.pathLabel.getText().toString().equals("a.rar/"));
		select("m.txt", "img");
		extractToOther(0);
		awaitToast(R.string.un_s);
		waitUntil(() -> !Main.leftPanel.adapter.selectMode);
		assertEquals("m", read(new File(out, "m.txt")));
		assertEquals("px", read(new File(out, "img/x.png")));
		assertFalse(new File(out, "z.txt").exists());
	}

	/** The file opened from the chooser that the open-with dialog's choice started. */
	Intent openedWith(int choice) {
		click(dialog(), choice);
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void openEntryWithTheViewerForItsType() throws Exception {
		open(rar("z.txt", "zzzzzzzz", "m.txt", "m", "c.zip", new String(new char[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0})));
		tap(Main.leftPanel, entry(Main.leftPanel, "z.txt"));
		waitUntil(() -> dialog().findViewById(R.id.w_text) != null);
		Intent view = openedWith(R.id.w_text);
		assertEquals("text/*", view.getType());
		assertEquals("zzzzzzzz", read(new File(view.getData().getPath())));
		assertEquals(new File(home, "MT/tmp/z.txt").getCanonicalPath(), new File(view.getData().getPath()).getCanonicalPath());
		// the menu's Open
		longPress(Main.leftPanel, entry(Main.leftPanel, "m.txt"));
		click(dialog(), R.id.menu_open);
		waitUntil(() -> dialog().findViewById(R.id.w_default) != null);
		assertEquals("m", read(new File(openedWith(R.id.w_default).getData().getPath())));
		// a tapped archive opens in the panel
		tap(Main.leftPanel, entry(Main.leftPanel, "c.zip"));
		waitUntil(() -> Main.leftPanel.adapter.listMode == 1 && Main.pathLabel.getText().toString().equals("c.zip/"));
	}

	@Test
	public void openCompressedEntryAndBrokenOnes() throws Exception {
		open(SOLID);
		tap(Main.leftPanel, entry(Main.leftPanel, "testfile.png"));
		waitUntil(() -> dialog().findViewById(R.id.w_default) != null);
		Intent view = openedWith(R.id.w_default);
		assertEquals("image/png", view.getType());
		byte[] png = Files.readAllBytes(new File(view.getData().getPath()).toPath());
		assertEquals(87, png.length);
		assertEquals("PNG", new String(png, 1, 3));
		// a changed data byte: the CRC error and the entry's name
		byte[] broken = rar("m.txt", "m", "z.txt", "zzzz");
		broken[broken.length - 9]++;
		save(new File(home, "b.rar"), broken);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> row(Main.leftPanel, "b.rar") > 0);
		tap(Main.leftPanel, row(Main.leftPanel, "b.rar"));
		waitUntil(() -> Main.pathLabel.getText().toString().equals("b.rar/"));
		tap(Main.leftPanel, entry(Main.leftPanel, "z.txt"));
		waitUntil(() -> dialog().findViewById(R.id.msg) != null && text(dialog(), R.id.msg).equals("crcError: z.txt"));
		// not a rar, and a rar whose headers are encrypted: an empty listing
		save(new File(home, "c.rar"), "not a rar".getBytes());
		byte[] locked = rar("m.txt", "m");
		locked[10] = (byte) 0x80;
		save(new File(home, "d.rar"), locked);
		for (String name : new String[] {"c.rar", "d.rar"}) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitUntil(() -> row(Main.leftPanel, name) > 0);
			tap(Main.leftPanel, row(Main.leftPanel, name));
			waitUntil(() -> Main.pathLabel.getText().toString().equals(name + "/"));
			assertEquals(List.of(".."), names(Main.leftPanel));
		}
	}

	@Test
	public void propertiesOfAFileAndAFolder() throws Exception {
		open(sample());
		longPress(Main.leftPanel, entry(Main.leftPanel, "z.txt"));
		click(dialog(), R.id.menu_properties);
		Dialog d = dialog();
		assertEquals("z.txt", text(d, R.id.textView0));
		assertEquals("8B(8)", text(d, R.id.textView2));
		assertEquals("8B(8)", text(d, R.id.textView3));
		CRC32 crc = new CRC32();
		crc.update("zzzzzzzz".getBytes());
		assertEquals(Long.toHexString(crc.getValue()).toUpperCase(), text(d, R.id.textView7));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow6).getVisibility());
		click(d, R.id.textView0);
		assertEquals(str(R.string.copyToClipboard), toast());
		longPress(Main.leftPanel, entry(Main.leftPanel, "img"));
		click(dialog(), R.id.menu_properties);
		d = dialog();
		assertEquals("img", text(d, R.id.textView0));
		assertEquals("1", text(d, R.id.textView5));
		assertEquals("0", text(d, R.id.textView6));
		assertEquals("2B(2)", text(d, R.id.textView2));
		assertEquals(View.GONE, d.findViewById(R.id.tableRow8).getVisibility());
	}
}
