package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts a zip entry of the current panel to a temp file named like it and opens that: an apk
 * in its in-archive menu, with edit set in the editor, else in OpenWithDialog. Main.currentFile,
 * lastModified and pendingAction let Main offer to write a changed file back (AddFileTask) when
 * the editor returns with result 1.
 */
public final class ZipEntryEditor extends Handler implements Runnable {
	private final ArchiveEntry entry;
	private final boolean edit;
	private final ZipArchive zip = Main.currentPanel().pathState.zipFile;
	private final ZipProgressDialog progress = new ZipProgressDialog(R.string.uncompressing);
	private final File file;
	private String error;

	public ZipEntryEditor(ArchiveEntry entry, boolean edit) {
		this.entry = entry;
		this.edit = edit;
		file = new File(Main.rootPath + "/MT/tmp/" + ArchiveReader.getName(entry.getName()));
		progress.show();
		new Thread(this).start();
	}

	// Codes: 0 extracted, 1 error, 2 cancelled.
	@Override
	public void run() {
		progress.setMessage(entry.getName());
		try {
			file.getParentFile().mkdirs();
			InputStream in = zip.getInputStream(entry);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[102400];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (progress.cancelled) {
					in.close();
					out.close();
					file.delete();
					sendEmptyMessage(2);
					return;
				}
				out.write(buffer, 0, n);
				progress.updatePercent((int) ((done += n) * 100 / entry.getSize()));
			}
			in.close();
			out.close();
			sendEmptyMessage(0);
		} catch (IOException e) {
			error = e.toString();
			file.delete();
			sendEmptyMessage(1);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		progress.dismiss();
		if (msg.what == 1) {
			Main.showMessage(R.string.error, error);
		} else if (msg.what == 2) {
			Main.toastShort(R.string.cancelOperation);
		} else {
			Main.currentFile = file;
			Main.lastModified = file.lastModified();
			Main.pendingAction = entry;
			if (file.getName().toLowerCase().endsWith(".apk"))
				new ApkOptionsDialog(file.getPath());
			else if (edit && file.getName().toLowerCase().endsWith(".arsc"))
				FileOpener.openInBackground(file, true);
			else if (edit && file.getName().toLowerCase().endsWith(".dex"))
				FileOpener.openDexTip(file, true);
			else if (edit)
				FileOpener.openFile(file, true);
			else
				new OpenWithDialog(file, (byte) 0);
		}
	}
}
