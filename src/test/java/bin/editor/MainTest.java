/*
 * Robolectric tests for the two-panel file manager `Main`: listing, browsing and Back handling,
 * which panel is active, the selection toolbar and swipe selection, the sort dialog and its
 * preferences, rescans and settings, and image and APK icons. `start(dir)` opens dir in the left
 * panel, the right panel starts at "/", and both panels are reached through static fields on
 * `Main`. Listings load asynchronously, so tests call `waitFor` or `waitUntil` after any action
 * that reloads a panel. The private helpers turn a file name into an adapter position, a visible
 * row view, an icon or a selection flag.
 */
package bin.editor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.apk.FileBrowser;
import app.apk.FileComparator;
import app.apk.FileItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes bitmap encoding and pixel reads real, which the thumbnail and APK icon
 * checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest extends AppTest {

	private View rowView(FileBrowser panel, String name) {
		// Child views exist only for visible rows, so the adapter position is shifted by the first
		// visible one; for example, row 30 with row 25 at the top is child 5.
		return panel.listView.getChildAt(row(panel, name) - panel.listView.getFirstVisiblePosition());
	}

	private Drawable icon(FileBrowser panel, String name) {
		return ((ImageView) rowView(panel, name).findViewById(R.id.icon)).getDrawable();
	}

	private void tap(FileBrowser panel, String name) {
		int i = row(panel, name);
		panel.listView.performItemClick(rowView(panel, name), i, i);
		ShadowLooper.idleMainLooper();
	}

	private boolean isRes(Drawable d, int res) {
		// Drawables loaded from the same resource share a constant state, so comparing those
		// states tells which resource icon a row shows.
		return d != null && d.getConstantState() == main.getResources().getDrawable(res).getConstantState();
	}

	private boolean selected(FileBrowser panel, String name) {
		return ((FileItem) panel.adapter.getItem(row(panel, name))).selected;
	}

	private void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	private void menu(int id) {
		key(KeyEvent.KEYCODE_MENU);
		click(dialog(), id);
	}

	private static void touch(ListView list, int action, float x, int position) {
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		// The touch lands at the vertical centre of the row's view at horizontal position `x`,
		// with both the down time and the event time set to 0.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getTop() + v.getHeight() / 2f, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void waitFor(FileBrowser panel, String dir) throws Exception {
		// A reload is finished only when the path has changed, the progress view is hidden and the
		// adapter has rows; the ".." row keeps even an empty folder above zero.
		waitUntil(() -> panel.path.equals(dir) && panel.progressView.getVisibility() != View.VISIBLE && panel.adapter.getCount() > 0);
	}

	private String names(FileBrowser panel) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < panel.adapter.getCount(); i++)
			s.append(((FileItem) panel.adapter.getItem(i)).name).append(' ');
		return s.toString().trim();
	}

	/**
	 * The listing starts with ".." and "MT", then folders before files. The hint counts 2 folders
	 * (MT and zdir) and 1 file, without "..". The one-byte file shows as "1B", and its date is
	 * formatted to the minute as yyyy-MM-dd HH:mm. The loading dialog exists but is hidden once
	 * start has finished.
	 */
	@Test
	public void startListsFoldersFirstWithCounts() throws Exception {
		File dir = tmp.newFolder("home");
		File b = write(new File(dir, "b.txt"), "x");
		new File(dir, "zdir").mkdir();
		start(dir);
		String path = dir.getCanonicalPath() + "/";
		assertEquals(path, Main.leftPanel.path);
		assertEquals(".. MT zdir b.txt", names(Main.leftPanel));
		assertTrue(Main.leftActive);
		assertEquals(View.VISIBLE, Main.leftTab.getVisibility());
		assertEquals(path, Main.pathLabel.getText().toString());
		assertEquals("Folder:2,File:1", Main.rightHintLabel.getText().toString());
		assertEquals("/", Main.rightPanel.path);
		assertTrue(((TextView) main.findViewById(R.id.mount1)).getText().length() > 0);
		View row = rowView(Main.leftPanel, "b.txt");
		assertEquals("1B", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(b.lastModified())), ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertTrue(isRes(icon(Main.leftPanel, "zdir"), R.drawable.fi_dir));
		assertTrue(isRes(icon(Main.leftPanel, "b.txt"), R.drawable.fi_text));
		assertNotNull(Main.optionsMenu);
		assertNotNull(main.loadingDialog);
		assertFalse(dialog().isShowing());
	}

	/**
	 * Forty folders, d10 to d49, make the list scroll, so the test can check that going up by the
	 * ".." row or by Back returns to scroll position 25. A folder deleted after the listing still
	 * becomes the path, but it shows only ".." and the open_f toast.
	 */
	@Test
	public void browseDownUpAndBackToRootThenExitPrompt() throws Exception {
		File dir = tmp.newFolder("home");
		for (int i = 10; i < 50; i++)
			new File(dir, "d" + i).mkdir();
		write(new File(dir, "d30/f.txt"), "x");
		new File(dir, "gone").mkdir();
		start(dir);
		String path = dir.getCanonicalPath() + "/";
		FileBrowser p = Main.leftPanel;
		p.listView.setSelection(25);
		ShadowLooper.idleMainLooper();
		tap(p, "d30");
		waitFor(p, path + "d30/");
		assertEquals(".. f.txt", names(p));
		assertEquals("Folder:0,File:1", Main.rightHintLabel.getText().toString());
		assertEquals(path + "d30/", Main.pathLabel.getText().toString());
		tap(p, 0);
		waitFor(p, path);
		assertEquals(25, p.listView.getFirstVisiblePosition());
		tap(p, "d30");
		waitFor(p, path + "d30/");
		key(KeyEvent.KEYCODE_BACK);
		waitFor(p, path);
		assertEquals(25, p.listView.getFirstVisiblePosition());
		// a folder removed since the listing cannot be opened
		new File(dir, "gone").delete();
		tap(p, "gone");
		waitFor(p, path + "gone/");
		assertEquals(main.getString(R.string.open_f), toast());
		assertEquals("..", names(p));
		while (!p.path.equals("/")) {
			// `getParent` drops the trailing slash, for example "/a/b/" gives "/a", so "/" is
			// added back except at the root.
			String parent = new File(p.path).getParent();
			key(KeyEvent.KEYCODE_BACK);
			waitFor(p, parent.equals("/") ? "/" : parent + "/");
		}
		int toasts = ShadowToast.shownToastCount();
		// At the root, Back shows the confirm-exit toast instead of going up.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.confirm_exit), toast());
		// a second Back after more than 2 s asks again instead of exiting
		Thread.sleep(2100);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
	}

	/**
	 * A touch-down on a panel makes it the active one: its tab and marker show, the other panel's
	 * hide, and the path label follows it. The toolbar shows only while the active panel is in
	 * selection mode, so it hides when the left panel becomes active and reappears with the right
	 * one.
	 */
	@Test
	public void touchingAPanelMakesItActive() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.txt"), "x");
		start(dir);
		touch(Main.rightPanel.listView, MotionEvent.ACTION_DOWN, 10, 0);
		assertFalse(Main.leftActive);
		assertSame(Main.rightPanel, Main.currentPanel());
		assertEquals(View.VISIBLE, Main.rightTab.getVisibility());
		assertEquals(View.INVISIBLE, Main.leftTab.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.marker2).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.marker1).getVisibility());
		assertEquals("/", Main.pathLabel.getText().toString());
		// the toolbar acts on the active panel and shows while it is in selection mode
		main.findViewById(R.id.tb_all).performClick();
		assertTrue(Main.rightPanel.adapter.selectMode && !Main.leftPanel.adapter.selectMode);
		touch(Main.leftPanel.listView, MotionEvent.ACTION_DOWN, 10, 0);
		assertTrue(Main.leftActive);
		assertEquals(View.VISIBLE, main.findViewById(R.id.marker1).getVisibility());
		assertEquals(Main.leftPanel.path, Main.pathLabel.getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.toolbar).getVisibility());
		touch(Main.rightPanel.listView, MotionEvent.ACTION_DOWN, 10, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
	}

	@Test
	public void selectionToolbarButtons() throws Exception {
		File dir = tmp.newFolder("home");
		for (String n : new String[]{"a.txt", "b.TXT", "c.png", "d.txt", "e.log"})
			write(new File(dir, n), "x");
		new File(dir, "sub").mkdir();
		start(dir);
		FileBrowser p = Main.leftPanel;
		View bar = main.findViewById(R.id.toolbar);
		// After `tb_select` and a touch on the list, the panel is in selection mode.
		main.findViewById(R.id.tb_select).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		touch(p.listView, MotionEvent.ACTION_DOWN, 10, 0);
		touch(p.listView, MotionEvent.ACTION_UP, 10, 0);
		assertTrue(p.adapter.selectMode);
		// nothing selected yet: same type refused
		main.findViewById(R.id.tb_type).performClick();
		assertEquals(main.getString(R.string.sel_one_least), toast());
		tap(p, "a.txt");
		assertTrue(selected(p, "a.txt"));
		assertEquals(main.getResources().getColor(R.color.selected), ((TextView) rowView(p, "a.txt").findViewById(R.id.name)).getCurrentTextColor());
		// "Same type" extends the selection to the files with a.txt's extension, ignoring case, so
		// b.TXT and d.txt join it while c.png and the folder do not.
		main.findViewById(R.id.tb_type).performClick();
		assertTrue(selected(p, "b.TXT") && selected(p, "d.txt") && !selected(p, "c.png") && !selected(p, "sub"));
		// Invert flips every row except "..", including the folder, while "all" also leaves ".."
		// unselected.
		main.findViewById(R.id.tb_invert).performClick();
		assertTrue(selected(p, "c.png") && selected(p, "e.log") && selected(p, "sub") && !selected(p, "a.txt"));
		main.findViewById(R.id.tb_all).performClick();
		assertTrue(selected(p, "a.txt") && selected(p, "c.png") && !selected(p, ".."));
		main.findViewById(R.id.tb_clear).performClick();
		assertFalse(p.adapter.selectMode);
		assertFalse(selected(p, "a.txt") || selected(p, "sub"));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// range: anchor at b.TXT, end at d.txt
		main.findViewById(R.id.tb_range).performClick();
		tap(p, "b.TXT");
		tap(p, "d.txt");
		assertTrue(selected(p, "b.TXT") && selected(p, "c.png") && selected(p, "d.txt"));
		assertFalse(selected(p, "a.txt") || selected(p, "e.log"));
		// untoggling every row ends selection mode
		for (String n : new String[]{"b.TXT", "c.png", "d.txt"})
			tap(p, n);
		assertFalse(p.adapter.selectMode);
		// an anchor left behind by leaving range mode counts as selected
		main.findViewById(R.id.tb_range).performClick();
		tap(p, "a.txt");
		main.findViewById(R.id.tb_range).performClick();
		tap(p, "c.png");
		tap(p, "c.png");
		assertTrue(p.adapter.selectMode && selected(p, "a.txt"));
		tap(p, "a.txt");
		assertFalse(p.adapter.selectMode);
		// a tap outside selection mode opens the folder
		tap(p, "sub");
		waitFor(p, dir.getCanonicalPath() + "/sub/");
	}

	/**
	 * A sideways move from x 10 to 120 that ends on the same row selects that row and enters
	 * selection mode. Ending on a lower row selects every row from the start row to that one, for
	 * example b, c and d.
	 */
	@Test
	public void sidewaysSwipeSelectsRowsAndRanges() throws Exception {
		File dir = tmp.newFolder("home");
		for (String n : new String[]{"a", "b", "c", "d"})
			write(new File(dir, n), "x");
		start(dir);
		FileBrowser p = Main.leftPanel;
		ListView lv = p.listView;
		touch(lv, MotionEvent.ACTION_DOWN, 10, row(p, "a"));
		touch(lv, MotionEvent.ACTION_MOVE, 120, row(p, "a"));
		touch(lv, MotionEvent.ACTION_UP, 120, row(p, "a"));
		assertTrue(Main.leftPanel.adapter.selectMode);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
		assertTrue(selected(p, "a") && !selected(p, "b"));
		touch(lv, MotionEvent.ACTION_DOWN, 10, row(p, "b"));
		touch(lv, MotionEvent.ACTION_MOVE, 120, row(p, "b"));
		touch(lv, MotionEvent.ACTION_UP, 120, row(p, "d"));
		assertTrue(selected(p, "b") && selected(p, "c") && selected(p, "d"));
		// a swipe over ".." selects nothing
		touch(lv, MotionEvent.ACTION_DOWN, 10, 0);
		touch(lv, MotionEvent.ACTION_MOVE, 120, 0);
		touch(lv, MotionEvent.ACTION_UP, 120, 0);
		assertFalse(selected(p, ".."));
	}

	/**
	 * With sort1 = 2 stored, the left panel sorts by size before the dialog is used: a.log (1
	 * byte), c.dat (3) and b.txt (10). Radio button n is checked for stored value n − 1. Choosing
	 * button 3 with checkBox1 reverses the order and stores descending1. Button 4 with checkBox2
	 * gives the order c.dat, a.log, b.txt and stores 3.
	 */
	@Test
	public void sortDialogPerPanelKeptInPrefs() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, "a.log"), "x");
		write(new File(dir, "b.txt"), "xxxxxxxxxx");
		write(new File(dir, "c.dat"), "xxx");
		new File(dir, "z").mkdir();
		// the left panel's order from an earlier run: by size
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("sort1", 2).commit();
		start(dir);
		FileBrowser p = Main.leftPanel;
		assertEquals(".. MT z a.log c.dat b.txt", names(p));
		menu(R.id.menu_sort);
		assertEquals(main.getString(R.string.leftWindow), text(dialog(), R.id.title));
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButton3)).isChecked());
		click(dialog(), R.id.radioButton1);
		click(dialog(), R.id.radioButton3);
		click(dialog(), R.id.checkBox1);
		click(dialog(), R.id.ok);
		waitUntil(() -> names(p).equals(".. MT z b.txt c.dat a.log"));
		assertEquals(2, Main.prefs.getInt("sort1", 0));
		assertTrue(Main.prefs.getBoolean("descending1", false));
		menu(R.id.menu_sort);
		click(dialog(), R.id.radioButton4);
		click(dialog(), R.id.checkBox2);
		click(dialog(), R.id.ok);
		waitUntil(() -> names(p).equals(".. MT z c.dat a.log b.txt"));
		// cancel keeps the order
		menu(R.id.menu_sort);
		click(dialog(), R.id.radioButton1);
		click(dialog(), R.id.cancel);
		assertEquals(3, Main.prefs.getInt("sort1", 0));
		// the other panel keeps its own order under its own keys
		touch(Main.rightPanel.listView, MotionEvent.ACTION_DOWN, 10, 0);
		menu(R.id.menu_sort);
		assertEquals(main.getString(R.string.rightWindow), text(dialog(), R.id.title));
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButton1)).isChecked());
		click(dialog(), R.id.radioButton2);
		click(dialog(), R.id.ok);
		assertEquals(1, Main.prefs.getInt("sort2", 0));
		assertEquals(3, Main.prefs.getInt("sort1", 0));
		// by date: equal dates in letters fall back to the name whichever comes first
		FileItem x = new FileItem(), y = new FileItem();
		x.name = "x";
		y.name = "y";
		x.dateText = y.dateText = "Dec 16 18:19";
		// With equal date texts, the names decide, so x comes before y in both argument orders
		// even though `true` is passed.
		FileComparator byDate = new FileComparator(1, true);
		assertTrue(byDate.compare(x, y) < 0 && byDate.compare(y, x) > 0);
	}

	/**
	 * Hidden files are listed by default. The refresh menu and `onRestart` both rescan, and a
	 * rescan that finds nothing new keeps the list and its selection. Set-home stores the left
	 * panel's path under home1. Turning off showhide and returning OK from the settings screen
	 * hides ".h" after the next restart.
	 */
	@Test
	public void refreshRescanSetHomeAndHiddenFiles() throws Exception {
		File dir = tmp.newFolder("home");
		write(new File(dir, ".h"), "x");
		start(dir);
		FileBrowser p = Main.leftPanel;
		assertTrue(row(p, ".h") > 0);
		write(new File(dir, "n.txt"), "x");
		menu(R.id.menu_refresh);
		waitUntil(() -> row(p, "n.txt") > 0);
		write(new File(dir, "m.txt"), "x");
		main.onRestart();
		waitUntil(() -> row(p, "m.txt") > 0);
		// nothing changed: the rescan keeps the list and its selection
		main.findViewById(R.id.tb_all).performClick();
		main.onRestart();
		// The sleep gives the background rescan time to finish, so the selection check runs after
		// it rather than before.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertTrue(p.adapter.selectMode && selected(p, "n.txt"));
		main.findViewById(R.id.tb_clear).performClick();
		menu(R.id.menu_sethome);
		assertEquals(main.getString(R.string.sethome_ok), toast());
		assertEquals(p.path, Main.prefs.getString("home1", null));
		// settings: hidden files off
		menu(R.id.menu_settings);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MtPreferences.class.getName(), settings.getComponent().getClassName());
		// The preference is written directly and an OK result is delivered, standing in for the
		// user's change on the settings screen.
		Main.prefs.edit().putBoolean("showhide", false).commit();
		shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_OK, null);
		main.onRestart();
		waitUntil(() -> row(p, ".h") == -1 && row(p, "m.txt") > 0);
	}

	/**
	 * The readable PNG and the APK known to the package manager get bitmap icons; the unreadable
	 * PNG and the unknown APK fall back to the fi_image2 and fi_apk2 resources.
	 */
	@Test
	public void imageThumbnailsAndApkIcons() throws Exception {
		File dir = tmp.newFolder("home");
		Bitmap red = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		write(new File(dir, "bad.png"), "not an image");
		File apk = write(new File(dir, "b.apk"), "apk");
		write(new File(dir, "c.apk"), "broken");
		// the device's package manager reads the APK: here Robolectric's
		PackageInfo info = new PackageInfo();
		info.packageName = "x.y";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "x.y";
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Only b.apk gets archive info, with a blue icon for its package, so c.apk stays
		// unreadable.
		shadowOf(pm).setPackageArchiveInfo(apk.getCanonicalPath(), info);
		shadowOf(pm).setApplicationIcon("x.y", new ColorDrawable(Color.BLUE));
		start(dir);
		FileBrowser p = Main.leftPanel;
		waitUntil(() -> icon(p, "a.png") instanceof BitmapDrawable && icon(p, "b.apk") instanceof BitmapDrawable
				&& isRes(icon(p, "bad.png"), R.drawable.fi_image2) && isRes(icon(p, "c.apk"), R.drawable.fi_apk2));
		Bitmap thumb = ((BitmapDrawable) icon(p, "a.png")).getBitmap();
		assertEquals(Color.RED, thumb.getPixel(0, 0));
		// The 120-pixel-wide image is scaled down to at most `Main.dpSize`, while the APK icon is
		// drawn to exactly that width.
		assertTrue(thumb.getWidth() <= Main.dpSize);
		Bitmap apkIcon = ((BitmapDrawable) icon(p, "b.apk")).getBitmap();
		assertEquals(Color.BLUE, apkIcon.getPixel(1, 1));
		assertEquals(Main.dpSize, apkIcon.getWidth());
	}
}
