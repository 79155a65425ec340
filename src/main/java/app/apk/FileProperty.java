/*
 * Shows a properties dialog either for one path or for several names under one parent. The
 * one-path constructor fills its rows from RootFileUtils.statEntry. For a directory it also zeroes
 * the counters, shows the progress bar and starts PathUpdateThread with a ScanProgressHandler. The
 * several-names constructor does the same with four rows, a SearchProgressHandler and
 * FileScanThread. scan walks directories recursively, adds to folderCount, fileCount and
 * totalSize, and posts message 0 to handler. Dismissing the dialog sets dismissed, which stops
 * scan at its next entry.
 */
package app.apk;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class FileProperty implements DialogInterface.OnDismissListener, View.OnClickListener {
	/**
	 * Set by onDismiss and read by scan before each entry; once it is true, each level of the
	 * recursion returns at its next check.
	 */
	boolean dismissed = false;
	/**
	 * Sum of the sizes of the non-link files found by scan; no shown code resets it or the two
	 * counts.
	 */
	long totalSize = 0;
	int folderCount = 0;
	int fileCount = 0;
	FileItem info;
	LayoutDialog dialog;
	TextView[] views;
	TextView sizeView;
	Handler handler;
	/**
	 * Holds the directory scan most recently entered, always with a trailing slash; it is not
	 * restored when a deeper call returns.
	 */
	String path;

	public FileProperty(String path) {
		this.info = RootFileUtils.statEntry(path);
		dialog = new LayoutDialog(R.layout.file_property);
		// Index order matters: 0 name, 1 directory, 2 type, 3 size, 4 date, 5 permissions, 6
		// owner, 7 group, 8 and 9 counters, 10 link target, and 11 and 12 the buttons that onClick
		// maps to the permission and owner dialogs.
		views = new TextView[] { (TextView) dialog.findViewById(R.id.textView0), (TextView) dialog.findViewById(R.id.textView1),
				(TextView) dialog.findViewById(R.id.textView2), (TextView) dialog.findViewById(R.id.textView3),
				(TextView) dialog.findViewById(R.id.textView4), (TextView) dialog.findViewById(R.id.textView5),
				(TextView) dialog.findViewById(R.id.textView6), (TextView) dialog.findViewById(R.id.textView7),
				(TextView) dialog.findViewById(R.id.textView8), (TextView) dialog.findViewById(R.id.textView9),
				(TextView) dialog.findViewById(R.id.textView10), (TextView) dialog.findViewById(R.id.textView11),
				(TextView) dialog.findViewById(R.id.textView12) };
		views[11].setOnClickListener(this);
		views[12].setOnClickListener(this);
		views[0].setText(info.name);
		views[1].setText(info.directory);
		views[0].setOnClickListener(this);
		views[1].setOnClickListener(this);
		// isLink is checked before isDirectory, so an entry with both flags is labelled as a
		// link.
		views[2].setText(Main.getResString(info.isLink ? R.string.link : info.isDirectory ? R.string.dir : R.string.file));
		// For non-directories the counter rows are hidden. size is shown as a formatted
		// size followed by the raw number, e.g. "...(2048)"; scan adds the same field to
		// totalSize.
		if (!info.isDirectory) {
			dialog.findViewById(R.id.tableRow7).setVisibility(View.GONE);
			dialog.findViewById(R.id.tableRow8).setVisibility(View.GONE);
			views[3].setText(new StringBuffer(FileIntents.formatSize(info.size)).append("(").append(info.size).append(")")
					.toString());
		}
		else {
			// Directory sizes are counted in the background
			views[3].setText("0");
			views[8].setText("0");
			views[9].setText("0");
			sizeView = (TextView) dialog.findViewById(R.id.small);
			// The handler is created before the thread is started, so it already exists when the
			// background work begins.
			handler = new ScanProgressHandler(this);
			dialog.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			new PathUpdateThread(this).start();
		}
		views[4].setText(info.dateText);
		views[5].setText(info.permissions);
		views[6].setText(info.owner);
		views[7].setText(info.group);
		// Entries with isLink show linkTarget as an underlined, clickable link, and the owner
		// and permission buttons (views 11 and 12) are hidden.
		if (info.isLink) {
			views[10].setText(info.linkTarget);
			views[10].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			views[10].getPaint().setAntiAlias(true);
			views[10].setOnClickListener(this);
			views[11].setVisibility(View.GONE);
			views[12].setVisibility(View.GONE);
		}
		else {
			// Non-links hide tableRow9 and leave views[10] without a click listener.
			dialog.findViewById(R.id.tableRow9).setVisibility(View.GONE);
		}
		// The listener is set before show, so any dismissal is recorded.
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * In this form views holds only four rows and only views[0], the parent, gets a click
	 * listener, so onClick's first branch handles every click and the higher indexes are never
	 * read.
	 */
	public FileProperty(String[] names, String parent) {
		dialog = new LayoutDialog(R.layout.file_propertys);
		views = new TextView[] { (TextView) dialog.findViewById(R.id.textView1), (TextView) dialog.findViewById(R.id.textView2),
				(TextView) dialog.findViewById(R.id.textView3), (TextView) dialog.findViewById(R.id.textView4) };
		sizeView = (TextView) dialog.findViewById(R.id.small);
		views[0].setText(parent);
		views[1].setText("0");
		views[2].setText("0");
		views[3].setText("0");
		views[0].setOnClickListener(this);
		handler = new SearchProgressHandler(this);
		dialog.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		new FileScanThread(this, names, parent).start();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	// Recursively counts entries and sizes below the given directory until dismissed
	final void scan(String path) {
		// The trailing slash is added here, so callers pass a directory without one. Message 0 is
		// posted on entry and again after the loop, so the display updates both when a directory
		// is opened and when it is finished.
		FileListResult result = RootFileUtils.listDirectory(this.path = new StringBuilder(String.valueOf(path)).append("/").toString());
		handler.sendEmptyMessage(0);
		folderCount += result.folderCount;
		fileCount += result.fileCount;
		// Entries are visited from last to first; the order does not change the totals.
		for (int i = result.items.size() - 1; i >= 0; i--) {
			// Levels that return here skip their final message 0.
			if (dismissed) {
				return;
			}
			FileItem info = (FileItem) result.items.get(i);
			// isLink entries are neither descended into nor added to totalSize.
			if (!info.isLink) {
				if (info.isDirectory) {
					// Example: directory /sdcard/ and name DCIM give /sdcard/DCIM, which the
					// recursive call turns into /sdcard/DCIM/.
					scan(new StringBuilder(String.valueOf(info.directory)).append(info.name).toString());
				}
				else {
					// Files in every subdirectory are summed, but a directory entry's own size is
					// never added.
					totalSize += info.size;
				}
			}
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	public final void onClick(View v) {
		// Views 0 and 1 copy their shown text, trimmed, to the clipboard.
		if (v == views[0] || v == views[1]) {
			String path = ((TextView) v).getText().toString();
			ClipboardManager cm = (ClipboardManager) Main.instance.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(path.trim());
			Main.toastShort(R.string.copyToClipboard);
		}
		else if (v == views[11]) {
			FileBrowser fb = Main.currentPanel();
			// The check path is built from the current panel's path, not from info.directory. A
			// read-only mount point blocks the change; otherwise the panel must be writable.
			if (FileUtils.isMountPoint(new StringBuilder(String.valueOf(fb.path)).append(info.name).toString())) {
				if (!FileUtils.isWritable(FileUtils.getMountPoint(new StringBuilder(String.valueOf(fb.path)).append(info.name).toString()))) {
					Main.showMessage(R.string.tip, String.format(Main.getResString(R.string.fileSystemIsRo2), info.name));
					return;
				}
			}
			else if (!fb.writable) {
				Main.showMessage(R.string.tip, String.format(Main.getResString(R.string.fileSystemIsRo3), info.directory));
				return;
			}
			// The properties dialog is closed before PermissionDialog opens with the same info.
			dialog.dismiss();
			new PermissionDialog(info);
		}
		else if (v == views[12]) {
			// Uses the same writability checks and messages as views[11] before OwnerDialog opens.
			FileBrowser fb = Main.currentPanel();
			if (FileUtils.isMountPoint(new StringBuilder(String.valueOf(fb.path)).append(info.name).toString())) {
				if (!FileUtils.isWritable(FileUtils.getMountPoint(new StringBuilder(String.valueOf(fb.path)).append(info.name).toString()))) {
					Main.showMessage(R.string.tip, String.format(Main.getResString(R.string.fileSystemIsRo2), info.name));
					return;
				}
			}
			else if (!fb.writable) {
				Main.showMessage(R.string.tip, String.format(Main.getResString(R.string.fileSystemIsRo3), info.directory));
				return;
			}
			dialog.dismiss();
			new OwnerDialog(info);
		}
		else if (v == views[10]) {
			// The dialog closes first. The target text then opens in the current panel: a
			// directory is loaded directly, and anything else is reached through its parent with
			// its name passed along.
			dialog.dismiss();
			File file = new File(views[10].getText().toString());
			if (file.isDirectory()) {
				Main.currentPanel().loadPath(file.getPath());
			}
			else {
				Main.currentPanel().navigateTo(file.getParent(), file.getName());
			}
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// This only records the dismissal; scan notices it at its next entry and is not
		// interrupted.
		dismissed = true;
	}
}
