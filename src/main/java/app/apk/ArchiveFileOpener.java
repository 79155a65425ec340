package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CancellationException;

/**
 * Extracts a rar entry of the current panel to a temp folder (FileWriteThread), then opens it
 * (WriteResultHandler): an archive straight away when autoOpen is set, anything else through
 * OpenWithDialog.
 */
public final class ArchiveFileOpener implements ProgressListener {
	final FileBrowser owner = Main.currentPanel();
	RarArchive writer;
	final ZipProgressDialog progress = new ZipProgressDialog(R.string.uncompressing);
	File outputFile;
	FileOutputStream outputStream;
	final Handler resultHandler = new WriteResultHandler(this);
	String errorMessage;
	final boolean autoOpen;
	private final RarEntry entry;

	public ArchiveFileOpener(RarEntry entry, boolean autoOpen) {
		this.entry = entry;
		this.autoOpen = autoOpen;
		String dir = Main.rootPath + "/MT/tmp/";
		new File(dir).mkdirs();
		progress.show();
		new FileWriteThread(this, entry, dir).start();
	}

	// Sends 1, or 2 after a cancel, and drops the part written.
	static void reportError(ArchiveFileOpener task, Throwable e) {
		task.errorMessage = e.getMessage();
		task.resultHandler.sendEmptyMessage(task.progress.cancelled ? 2 : 1);
		try {
			task.outputStream.close();
		} catch (Exception closeError) {
		}
		task.outputFile.delete();
	}

	// The archive reports the packed bytes it has read; a cancel stops the extraction here.
	@Override
	public void onProgress(long current, long total) {
		if (progress.cancelled)
			throw new CancellationException();
		progress.updatePercent((int) (current * 100 / entry.getDataSize()));
	}
}
