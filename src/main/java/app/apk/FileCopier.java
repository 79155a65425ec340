/*
 * The fields are the channel between the worker and the UI. The worker sets currentPath and
 * conflictName and posts to the two handlers, and the UI answers through rememberChoice,
 * resumeCopy, cancelCopy or the cancel button. copyRecursive blocks while it waits for an answer,
 * so it must run off the UI thread or the prompt could never be handled.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import bin.edit.text.FileChangeNotifier;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files and directories on a CopyThread while a dialog shows progress; the twin of
 * FileMover. The flags are set from the UI side and polled by the worker.
 */
public final class FileCopier implements View.OnClickListener {
	LayoutDialog dialog;
	ProgressBar progressBar;
	TextView messageView;
	String currentPath;
	String conflictName;
	boolean skipping = false;
	boolean cancelled = false;
	private boolean askOnConflict = true;
	/**
	 * Volatile because the worker spins on it while the UI thread clears it.
	 */
	private volatile boolean waitingForAnswer = false;
	List rootPaths = new ArrayList();
	Handler progressHandler = new CopyProgressHandler(this);
	private Handler existHandler = new ExistHandler(this);

	public FileCopier(String[] names, String src, String dest) {
		this(names, src, dest, false);
	}

	/** pasteMode: the destination is the current panel. */
	public FileCopier(String[] names, String src, String dest, boolean pasteMode) {
		dialog = new LayoutDialog(R.layout.file_copy, false);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		messageView = (TextView) dialog.findViewById(R.id.msg);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.copying);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.show();
		new CopyThread(this, src, dest, names, pasteMode).start();
	}

	@Override
	public final void onClick(View v) {
		cancelled = true;
		dialog.dismiss();
	}

	/** Later existing targets get the last answer without asking. */
	final void rememberChoice() {
		askOnConflict = false;
	}

	final void resumeCopy() {
		waitingForAnswer = false;
	}

	final void cancelCopy() {
		cancelled = true;
	}

	final void releaseLock() {
		for (Object path : rootPaths)
			FileUtils.setWritable((String) path, false);
	}

	/**
	 * Recursive. A file is written to a timestamped temp file that replaces the target only when
	 * complete; an existing target is asked about first.
	 */
	final void copyRecursive(File src, File dest) throws IOException {
		if (cancelled)
			return;
		currentPath = src.getPath();
		// Posting 0 resets the bar and shows the new path before any bytes move.
		progressHandler.sendEmptyMessage(0);
		SecureFile lock = new SecureFile(src.getPath());
		try {
			if (src.isDirectory()) {
				if (!dest.exists())
					dest.mkdir();
				File[] files = src.listFiles();
				if (files != null)
					for (File f : files)
						copyRecursive(f, new File(dest, f.getName()));
				return;
			}
			if (dest.exists()) {
				if (askOnConflict) {
					conflictName = dest.getName();
					// This is set before posting, so the worker waits even if the answer comes
					// back at once; it then polls every 100 ms until resumeCopy clears it.
					waitingForAnswer = true;
					existHandler.sendEmptyMessage(0);
					while (waitingForAnswer) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
				}
				// Once rememberChoice has turned asking off, the last answer's skipping value
				// decides here without a prompt.
				if (cancelled || skipping)
					return;
			}
			// Writing to dest plus the current milliseconds leaves an existing target intact until
			// the copy completes.
			File temp = new File(dest.getPath() + System.currentTimeMillis());
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = null;
			boolean done = false;
			try {
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[204800];
				long total = src.length(), copied = 0;
				int count;
				while (!cancelled && (count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
					copied += count;
					// This is the percent of the current file: one 204800-byte buffer of a
					// 1048576-byte file gives 19. An empty file leaves the loop before dividing.
					progressHandler.sendEmptyMessage((int) (copied * 100 / total));
				}
				out.flush();
				// A cancel mid-file leaves done false, so the partial temp file is deleted and
				// dest is untouched.
				done = !cancelled;
			} finally {
				in.close();
				if (out != null)
					out.close();
				if (done) {
					dest.delete();
					temp.renameTo(dest);
					FileChangeNotifier.notifyChanged(dest);
				} else {
					temp.delete();
				}
			}
		} finally {
			// The lock taken on src is restored even when the copy fails, returns early or is
			// cancelled.
			lock.restore();
		}
	}
}
