package bin.editor;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.apk.FileBrowser;
import app.apk.FileItem;

import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the app's tests: Main started as the launcher starts it, on a folder the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Main main;

	/** Starts Main with its left (active) panel on dir and waits until both panels are listed. */
	protected Main start(File dir) throws Exception {
		Main.rootPath = dir.getCanonicalPath();
		main = Robolectric.buildActivity(Main.class).setup().visible().get();
		waitUntil(() -> Main.itemMenu != null && Main.leftPanel.adapter != null && Main.leftPanel.adapter.getCount() > 0
				&& Main.rightPanel.adapter.getCount() > 0);
		return main;
	}

	/** Runs the main looper, letting worker threads go on, until the condition holds (at most 20 s). */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("UTF-8"));
		}
		return f;
	}

	/** The row of the item of that name in a local listing, or -1. */
	protected static int row(FileBrowser panel, String name) {
		for (int i = 0; i < panel.adapter.getCount(); i++) {
			Object o = panel.adapter.getItem(i);
			if (o instanceof FileItem && ((FileItem) o).name.equals(name))
				return i;
		}
		return -1;
	}

	/** Taps a row of the panel's list as a user does. */
	protected static void tap(FileBrowser panel, int position) {
		ListView list = panel.listView;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
