/*
 * Main activity of a two-panel file browser that keeps the app's shared state in static fields, so
 * other classes reach its panels, labels, preferences and helpers through them. onCreate reads
 * preferences to build the left and right FileBrowser panels and holds a partial wake lock. It
 * then chooses a shell for RootCheck or installs a bundled helper, and shows a loading dialog
 * while a LoaderThread runs a LoadTask. switchPanel keeps the tab markers, path label and toolbar
 * in step with whichever panel is active, and onActivityResult applies changed settings or
 * refreshes folders after a file is opened elsewhere. Back moves up through folders and exits the
 * process on a second press at the root within two seconds.
 */
package bin.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.apk.AppInit;
import app.apk.ArchiveEntry;
import app.apk.ToolbarView;
import android.widget.Toast;
import app.apk.LayoutDialog;
import app.apk.ConfirmDialog;
import app.apk.RootCheck;
import app.apk.TaskRunner;
import app.apk.MenuDialog;
import app.apk.LoadingDialog;
import app.apk.FileIntents;
import app.apk.FileMenu;
import app.apk.FileBrowser;
import app.apk.MessageRouter;

public class Main extends Activity {

	/**
	 * Set by the constructor; the static toast, string and dialog helpers go through it, so they
	 * only work once a Main has been constructed.
	 */
	public static Main instance;

	public static boolean ready = false;
	/**
	 * ready is set in the constructor and created in onCreate, so created implies the activity
	 * actually started.
	 */
	public static boolean created = false;

	public static File currentFile;

	public static boolean keepFlag = true;

	public static SharedPreferences prefs;
	private PowerManager.WakeLock wakeLock = null;
	public static boolean showHidden = true;
	public static int listSize = 1;
	public static int maxLine = 2;
	public static boolean showZipImage = true;

	public static boolean leftActive; // Whether left or right panel is active
	public static FileBrowser leftPanel;
	public static FileBrowser rightPanel;
	public static FileBrowser leftSettings;

	public static TextView leftTab;
	public static TextView rightTab;
	public static TextView pathLabel;
	public static TextView hintLabel;
	public static TextView rightHintLabel;
	public static TextView leftCount;
	public static TextView rightCount;
	public static TextView statusLabel;
	public static View toolbarView;
	public static View leftTabView;
	public static View leftNavView;
	public static View rightTabView;
	public static View listView;

	/**
	 * Compared in result case 1 with currentFile.lastModified(); when null, the file is treated as
	 * unchanged and its folder is just refreshed.
	 */
	public static Long lastModified;
	public static ArchiveEntry pendingAction;

	public static FileMenu itemMenu;
	public static app.apk.Bookmarks bookmarks = new app.apk.Bookmarks();

	public static MenuDialog optionsMenu;

	public static int dpSize;
	public static boolean confirmPending = false;

	/**
	 * Time of the last back press at the root; it starts at 0, so the first press always gives a
	 * difference far above two seconds and only shows the toast.
	 */
	static long lastBackPress;

	public static String rootPath = FileIntents.getHomePath();

	/**
	 * Runs before onCreate and creates the home folder if it is missing; mkdirs does nothing when
	 * the folder already exists.
	 */
	public Main() {
		ready = true;
		if (null != rootPath) {
			File dir = new File(rootPath + "");
			dir.mkdirs();
		}
		instance = this;
	}

	/**
	 * Adds 0.5 before truncating so positive results round to the nearest pixel, e.g. 30 dp at
	 * density 1.5 gives 45.5 and returns 45.
	 */
	public static int dpToPx(Context context, float f) {
		Resources r = context.getResources();
		float px = f * r.getDisplayMetrics().density + 0.5f;
		return (int) px;
	}

	public static String getResString(int id) {
		return instance.getString(id);
	}

	public static FileBrowser currentPanel() {
		return leftActive ? leftPanel : rightPanel;
	}

	public static FileBrowser inactivePanel() {
		return leftActive ? rightPanel : leftPanel;
	}

	/**
	 * Returns at once when the requested panel is already active, so nothing is redrawn in that
	 * case.
	 */
	public static void switchPanel(boolean left) {

		// Synchronize tab state with panel
		if (left == leftActive)
			return;

		leftActive = left;

		if (left) {

			leftTab.setVisibility(View.VISIBLE);
			rightTab.setVisibility(View.INVISIBLE);

			// A nonzero listMode means the panel is browsing inside an archive, so the label shows
			// archive name and inner path, e.g. "a.zip/res"; otherwise it shows the plain folder
			// path.
			if (leftPanel.adapter.listMode != 0)
				pathLabel.setText(new StringBuffer(leftPanel.pathState.archiveName).append("/").append(leftPanel.pathState.currentPath).toString());
			else
				pathLabel.setText(leftPanel.path);

			leftPanel.updateButtons();
			// The shared toolbar is shown only while the newly active panel is in select mode.
			if (leftPanel.adapter.selectMode)
				ToolbarView.setVisibility(View.VISIBLE);
			else
				ToolbarView.setVisibility(View.INVISIBLE);

			ToolbarView.setLeftPanel(true);

		} else {

			rightTab.setVisibility(View.VISIBLE);
			leftTab.setVisibility(View.INVISIBLE);

			if (rightPanel.adapter.listMode != 0)
				pathLabel.setText(new StringBuffer(rightPanel.pathState.archiveName).append("/").append(rightPanel.pathState.currentPath).toString());
			else
				pathLabel.setText(rightPanel.path);

			rightPanel.updateButtons();
			if (rightPanel.adapter.selectMode)
				ToolbarView.setVisibility(View.VISIBLE);
			else
				ToolbarView.setVisibility(View.INVISIBLE);

			ToolbarView.setLeftPanel(false);
		}

	}

	public static void toastShort(int text) {
		Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastLongText(String text) {
		Toast.makeText(instance, text, Toast.LENGTH_LONG).show();
	}
	

	public static void toastLong(int text) {
		Toast.makeText(instance, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses the activity passed in, while showMessage builds its dialog without a context argument.
	 */
	public static void showError(Activity c, String message) {
		LayoutDialog d = new LayoutDialog(c, R.layout.dg_message);
		((TextView) d.findViewById(R.id.title)).setText(R.string.error);
		((TextView) d.findViewById(R.id.msg)).setText(message);
		d.show();
	}

	public static void showMessage(int titleID, CharSequence message) {
		LayoutDialog d = new LayoutDialog(R.layout.dg_message);
		((TextView) d.findViewById(R.id.title)).setText(titleID);
		((TextView) d.findViewById(R.id.msg)).setText(message);
		d.show();
	}

	/**
	 * The no-argument Handler constructor binds each handler to the Looper of the thread that
	 * initialises this class.
	 */
	public static Handler messageHandler = new MessageRouter();
	public static Handler taskHandler = new TaskHandler();

	/**
	 * Wraps the text in Message.obj and queues it, so worker threads can hand text to taskHandler,
	 * which handles it on its own thread.
	 */
	public static void postMessage(String msg) {
		Message message = new Message();
		message.obj = msg;
		taskHandler.sendMessage(message);
	}

	// Copies the bundled shell helper out of the assets and makes it executable
	private void installHelper() {
		// The shell path is registered with RootCheck before the existence check, so it is set
		// even when copying fails.
		File helper = new File(getFilesDir(), new String(new char[]{}));
		RootCheck.setShell(helper.getAbsolutePath());

		// The asset is copied only on the first run; later runs reuse the file, but chmod still
		// runs on every call.
		if (!helper.exists()) {
			try {
				AssetManager assetManager = getResources().getAssets();
				InputStream in = null;

				in = assetManager.open("t");
				// The whole asset is read into one buffer sized by available() and written out in
				// a single call.
				int size = in.available();
				byte[] buffer = new byte[size];
				in.read(buffer);
				in.close();

				FileOutputStream fo = new FileOutputStream(helper);
				fo.write(buffer);
				fo.flush();
				fo.close();
			} catch (IOException ex) {
			}
		}

		RootCheck.runCommand("chmod 755 " + helper.getPath());
	}

	public final void showLoading() {
		loadingDialog.show();
	}

	public final void hideLoading() {
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	private Thread loaderThread;
	LoadingDialog loadingDialog;

	@Override
	public void onActivityResult(int request, int result, Intent data) {

		switch (request) {

		// Request 0 returns from settings; both list adapters are refreshed only when the list
		// size or the maximum number of lines changed.
		case 0:

			// Settings
			int nls = Integer.valueOf(prefs.getString("listsize", "1"));
			int ml = Integer.valueOf(prefs.getString("maxline", "2"));
			if (nls != listSize || ml != maxLine) {
				listSize = nls;
				maxLine = ml;
				leftPanel.adapter.notifyDataSetChanged();
				rightPanel.adapter.notifyDataSetChanged();
			}

			showHidden = prefs.getBoolean("showhide", true);
			showZipImage = prefs.getBoolean("showzipimage", true);

			break;

		// Request 1 returns after a file was opened; a confirmation is asked only when the panel's
		// pathState has type 1 and the file's modified time differs from lastModified.
		case 1:

			if (currentFile != null) {

				// Reload the parent folder
				if (currentPanel().pathState == null || currentPanel().pathState.type != 1) {
					FileIntents.refresh(currentFile.getParentFile());
					break;
				}

				// File unchanged - compare modified time
				if (lastModified == null || currentFile.lastModified() == lastModified.longValue()) {
					FileIntents.refresh(currentFile.getParentFile());
					break;
				}

				// Dialog for confirmation
				ConfirmDialog d = new ConfirmDialog();
				// Cleared before the dialog appears; both listeners get this activity to act on
				// the user's answer.
				confirmPending = false;
				d.show(getString(R.string.prompt), String.format(getString(R.string.file_changed), currentFile.getName()), new FileChangedListener(this));

				d.dialog.setOnDismissListener(new FileChangedDismissListener(this));

			}
			break;

		// Clears currentFile and pendingAction so a later result does not act on this file again.
		case 2:
			if (currentFile != null) {
				FileIntents.refresh(currentFile.getParentFile());
			}
			currentFile = null;
			pendingAction = null;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppInit.init();

		created = true;
		dpSize = dpToPx(Main.this, 30);

		prefs = PreferenceManager.getDefaultSharedPreferences(Main.this);

		keepFlag = prefs.getBoolean(new String(new char[]{}), true);

		String lastLeft = prefs.getString(new String(new char[]{}), rootPath == null ? "/" : rootPath);
		String lastRight = prefs.getString(new String(new char[]{}), "/");

		// Each panel starts at its last saved path unless a string preference differs from "1", in
		// which case another stored path is read with the last path as fallback.
		if (prefs.getString(new String(new char[]{}), "1").equals("1")) {
			leftPanel = new FileBrowser(lastLeft, true);
		} else {
			leftPanel = new FileBrowser(prefs.getString(new String(new char[]{}), lastLeft), true);
		}

		if (prefs.getString(new String(new char[]{}), "1").equals("1")) {
			rightPanel = new FileBrowser(lastRight, false);
		} else {
			rightPanel = new FileBrowser(prefs.getString(new String(new char[]{}), lastRight), false);
		}

		listSize = Integer.valueOf(prefs.getString(new String(new char[]{}), "1"));
		maxLine = Integer.valueOf(prefs.getString(new String(new char[]{}), "2"));
		showHidden = prefs.getBoolean(new String(new char[]{}), true);
		showZipImage = prefs.getBoolean(new String(new char[]{}), true);

		// Sort settings are kept per panel under separate keys, "sort1" and "sort2".
		leftPanel.sortKey = prefs.getInt("sort1", 0);
		leftPanel.sortDescending = prefs.getBoolean(new String(new char[]{}), false);

		rightPanel.sortKey = prefs.getInt("sort2", 0);
		rightPanel.sortDescending = prefs.getBoolean(new String(new char[]{}), false);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// Holds a partial wake lock so the CPU stays awake from creation until onDestroy releases
		// it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PostLocationService");
		if (wakeLock != null) {
			wakeLock.acquire();
		}

		// Use an existing shell binary if it works, otherwise install the bundled helper
		if ((new File(new String(new char[]{}))).exists()) {
			// A candidate shell counts as working only when running "ls -d /system" through it
			// prints exactly "/system" after trimming; two candidates are tried in order before
			// falling back to the helper.
			String result = RootCheck.runCommand(new StringBuffer(new String(new char[]{})).append(" ls -d /system").toString()).trim();
			if (result != null && "/system".equals(result.trim())) {
				RootCheck.setShell(new String(new char[]{}));
			} else {
				installHelper();
			}
		} else if ((new File(new String(new char[]{}))).exists()) {
			String result = RootCheck.runCommand(new StringBuffer(new String(new char[]{})).append(" ls -d /system").toString()).trim();
			if (result != null && "/system".equals(result.trim())) {
				RootCheck.setShell(new String(new char[]{}));
			} else {
				installHelper();
			}
		} else {
			installHelper();
		}

		// The layout must be set before ToolbarView is built and before the loader runs, since
		// both work on the activity's views.
		setContentView(R.layout.act_main);
		new ToolbarView();

		// Loading dialog
		LoadingDialog d = new LoadingDialog();
		d.setMessage(getString(R.string.loadroot));
		d.show();

		// The loader gets the dialog so it can close it when loading ends, while the UI thread
		// stays free.
		LoadTask loader = new LoadTask(this, d);
		loaderThread = new LoaderThread(this, loader);
		loaderThread.start();

	} // onCreate

	@Override
	public void onDestroy() {
		// Releases the wake lock taken in onCreate and stops the TaskRunner if one was started.
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
		}

		if( TaskRunner.instance != null)
			TaskRunner.instance.shutdown();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {

		// Back is always reported as handled, so the system never finishes the activity; leaving
		// only happens through exitOnDoubleBack.
		case KeyEvent.KEYCODE_BACK:
			// Inside an archive - go up within it.
			// Otherwise - open the parent folder, or exit on "double
			// back" at the root
			try {
				if (currentPanel().adapter.listMode != 0) {
					currentPanel().goUp();
				} else {
					String parent = new File(currentPanel().path).getParent();
					if (parent != null)
						currentPanel().loadPathForced(parent);
					else {
						// Root directory - double back pressed UP
						exitOnDoubleBack();
					}
				}
			} catch (NullPointerException e) {
			}

			handled = true;
			break;

		case KeyEvent.KEYCODE_MENU:
			// The options menu may not be built yet, so the key does nothing until it exists.
			if (optionsMenu != null)
				optionsMenu.toggle();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Example: a press at time t shows the toast and records t; a press at t+1500 gives 1500 <
	 * 2000 and exits, while one at t+2500 shows the toast again and records the new time.
	 */
	public final void exitOnDoubleBack() {
		// Compute the time difference
		long diff = System.currentTimeMillis() - lastBackPress;
		if (diff < 2000) {
			RootCheck.close();

			// Both panel paths are saved synchronously with commit before the process is killed,
			// since nothing after killProcess runs.
			SharedPreferences.Editor e = prefs.edit();
			e.putString(new String( new char[]{'l','a','s','t','1'}), leftPanel.path);
			e.putString(new String(new char[]{'l','a','s','t','2'}), rightPanel.path);
			e.commit();

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		} else {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
			lastBackPress = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		// Saves both panel paths synchronously whenever the activity pauses, but only once both
		// panels exist.
		super.onPause();
		// Save current position
		if (leftPanel != null && rightPanel != null) {
			SharedPreferences.Editor e = prefs.edit();
			e.putString( new String(new char[]{'l','a','s','t','1'}), leftPanel.path);
			e.putString( new String(new char[]{'l','a','s','t','2'}), rightPanel.path);
			e.commit();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Captures the panel state on the UI thread and hands it to a RestoreThread that restores
		// it in the background.
		PanelState tmp = new PanelState(this);

		// Restore
		new RestoreThread(Main.this, tmp).start();
	}

}
