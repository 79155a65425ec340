/*
 * Works on its own thread. It collects the new entries through the task, drops clashing names, and
 * streams both groups into a timestamped temp zip next to the archive, showing progress on the
 * task's dialog. It then swaps the temp file in and reports through the task's addHandler.
 */
package app.apk;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;

/**
 * Adds local files to the zip of the other panel: the new entries are written first, compressed
 * as the dialog says, then the archive's own entries are copied raw. Names that clash, ignoring
 * case, keep the new file when the dialog says to overwrite, else the old entry. The old archive
 * is kept as .bak. Codes: 0 done, 1 error with its text in addErrorMessage, 2 cancelled.
 */
final class FileAddThread extends Thread {
	final FileListTask task;

	FileAddThread(FileListTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ArchiveReader target = task.settings.pathState;
		boolean overwrite = task.dialog.isDeflateSelected();
		List<ArchiveEntry> added = new ArrayList<ArchiveEntry>();
		task.collectInputFiles(added);
		List<ArchiveEntry> kept = new ArrayList<ArchiveEntry>();
		for (ArchiveEntry entry : target.entries)
			kept.add(entry);
		ArchiveReader.sortEntries(kept);
		// With overwrite set, old entries whose name clashes with an added name are dropped;
		// otherwise added entries that clash with an old name are dropped. Example: adding
		// "Res/a.png" beside an old "res/a.png" keeps only one of them.
		for (Iterator<ArchiveEntry> it = (overwrite ? kept : added).iterator(); it.hasNext();) {
			String name = it.next().getName();
			for (ArchiveEntry other : overwrite ? added : kept)
				if (other.getName().equalsIgnoreCase(name)) {
					it.remove();
					break;
				}
		}

		// The temp name is the archive path plus the current milliseconds, so the file sits beside
		// the archive for the final rename.
		File tempFile = new File(target.archivePath + System.currentTimeMillis());
		ZipWriter writer = null;
		try {
			writer = new ZipWriter(tempFile);
			if (task.dialog.isDeleteChecked()) {
				writer.setMethod(ZipEntry.STORED);
			} else {
				writer.setMethod(ZipEntry.DEFLATED);
				writer.setLevel(task.dialog.getLevel());
			}
			task.progressDialog.setMax(added.size());
			task.progressDialog.setTitle(R.string.adding);
			int prefixLength = target.currentPath.length();
			for (int i = 0; i < added.size(); i++) {
				ArchiveEntry entry = added.get(i);
				showEntry(entry, i);
				writer.putNextEntry(entry);
				if (!entry.isDirectory()) {
					// Added entry names start with the archive's currentPath, and cutting that
					// prefix leaves the path relative to the source folder dialogView.path.
					File file = new File(task.dialogView.path + entry.getName().substring(prefixLength));
					copy(new FileInputStream(file), writer, file.length(), false);
				}
				writer.closeEntry();
			}
			task.progressDialog.setMax(kept.size());
			task.progressDialog.setTitle(R.string.updating);
			for (int i = 0; i < kept.size(); i++) {
				ArchiveEntry entry = kept.get(i);
				showEntry(entry, i);
				writer.putNextEntry(entry);
				// Old entries are copied still compressed through the raw stream, so their
				// progress total is the compressed size.
				if (!entry.isDirectory())
					copy(target.zipFile.getRawInputStream(entry), writer, entry.getCompressedSize(), true);
				writer.closeEntry();
			}
			writer.close();
			// The reader is closed before the renames because the original file is moved to .bak.
			target.close();
			File file = new File(target.archivePath);
			File backupFile = new File(target.archivePath + ".bak");
			if (backupFile.exists())
				backupFile.delete();
			if (!file.renameTo(backupFile))
				throw new IOException("can't rename file: " + target.archivePath);
			// If the temp zip can't take the original name, the backup is moved back so the
			// archive path is not left empty.
			if (!tempFile.renameTo(file)) {
				backupFile.renameTo(file);
				throw new IOException("can't rename file: " + tempFile.getPath());
			}
			task.addHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			try {
				writer.close();
			} catch (Exception e2) {
			}
			tempFile.delete();
			task.addErrorMessage = e.toString();
			// A cancel comes out of copy as InterruptedIOException and maps to code 2; any other
			// I/O failure maps to 1.
			task.addHandler.sendEmptyMessage(e instanceof InterruptedIOException ? 2 : 1);
		}
	}

	private void showEntry(ArchiveEntry entry, int index) {
		task.progressDialog.setMessage(entry.getName());
		task.progressDialog.updateProgress(index + 1);
		task.progressDialog.updatePercent(0);
	}

	// A cancel ends the copy with InterruptedIOException.
	private void copy(InputStream in, ZipWriter writer, long total, boolean raw) throws IOException {
		try {
			byte[] buffer = new byte[102400];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (task.progressDialog.cancelled)
					throw new InterruptedIOException();
				if (raw)
					writer.writeRaw(buffer, n);
				else
					writer.write(buffer, 0, n);
				// This is the percent of the current entry so far: 51200 of 204800 bytes gives 25.
				// An empty input never reaches this line, since read returns -1 first.
				task.progressDialog.updatePercent((int) ((done += n) * 100 / total));
			}
		} finally {
			in.close();
		}
	}
}
