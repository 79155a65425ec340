/*
 * Filters the current panel's entries against the exclude list, sorts the survivors, and copies
 * each one raw into a temporary file beside the archive, so data is never recompressed. The files
 * are renamed only after the writer and the archive reader are closed, so a cancel or an error
 * before that point leaves the original in place.
 */
package app.apk;

import com.yuewen.mt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Background thread that rewrites the archive without the excluded entries, then swaps the new
 * file in and keeps the old one as ".bak". It reports through the task handler: 0 for done, 1 for
 * an error, 2 for cancelled.
 */
final class RemoveWorker extends Thread {
	final RemoveTask task;

	private final List excludes;

	RemoveWorker(final RemoveTask task, List excludes) {
		super();
		this.task = task;
		this.excludes = excludes;
	}

	@Override
	public final void run() {
		final ArchiveReader newArchive = task.archive.pathState;
		final List entries = new ArrayList();
		for (ArchiveEntry entry : newArchive.entries) {
			boolean filterFile = false;
			for (Iterator iterator = excludes.iterator(); iterator.hasNext();) {
				String filterEntryName = (String) iterator.next();
				// A name ending in "/" removes everything under that folder; any other name
				// removes only an exact match. For example, excludes "res/" and "a.txt" drop
				// "res/x.png" and "a.txt" but keep "b/a.txt". Matching is case-sensitive.
				if (filterEntryName.endsWith("/")) {
					if (entry.getName().startsWith(filterEntryName)) {
						filterFile = true;
						break;
					}
				} else {
					if (entry.getName().equals(filterEntryName)) {
						filterFile = true;
						break;
					}
				}
			}

			if (!filterFile) {
				entries.add(entry);
			}
		}

		ArchiveReader.sortEntries(entries);

		final String archivePath = newArchive.archivePath;
		// The temporary output sits beside the archive, named as its path plus a timestamp.
		File outFile = new File(archivePath + System.currentTimeMillis());

		ZipWriter writer = null;
		try {
			writer = new ZipWriter(outFile);

			int entrynumber = entries.size();
			task.progress.setMax(entrynumber);
			task.progress.setTitle(R.string.updating);

			for (int e = 0; e < entrynumber; e++) {
				ArchiveEntry entry = (ArchiveEntry) entries.get(e);
				task.progress.setMessage(entry.getName());
				task.progress.updateProgress(e + 1);
				task.progress.updatePercent(0);

				if (!entry.isDirectory()) {
					writer.putNextEntry(entry);
					// Raw bytes are copied, so progress is measured against the compressed size.
					InputStream inputStream = newArchive.zipFile.getRawInputStream(entry);
					byte[] buffer = new byte[1024 * 100];
					int c = 0;
					long size = 0;
					long totalSize = entry.getCompressedSize();
					while ((c = inputStream.read(buffer)) != -1) {
						// Cancellation is only seen between reads. The partial file is deleted and
						// the archive keeps all its entries.
						if (task.progress.cancelled) {
							inputStream.close();
							writer.close();
							outFile.delete();
							task.handler.sendEmptyMessage(2);
							return;
						}
						writer.writeRaw(buffer, c);
						size += c;
						task.progress.updatePercent((int) (size * 100 / totalSize));
					}
					inputStream.close();
					writer.closeEntry();
				} else {
					// Directory entries are written with no data.
					writer.putNextEntry(entry);
					writer.closeEntry();
				}
			}

			writer.flush();
			writer.close();
			// The reader is closed before its file is renamed to ".bak".
			newArchive.close();

			File oldFile = new File(archivePath);
			File archiveNew = new File(archivePath + ".bak");
			if (archiveNew.exists()) {
				archiveNew.delete();
			}
			if (!oldFile.renameTo(archiveNew))
				throw new IOException("can't rename file: " + archivePath);
			// If the second rename fails, the backup is restored to the archive path before the
			// error is reported.
			if (!outFile.renameTo(oldFile)) {
				archiveNew.renameTo(oldFile);
				throw new IOException("can't rename file: " + outFile.getPath());
			}
			task.handler.sendEmptyMessage(0);
		} catch (IOException e) {
			// Close errors are ignored so that the original exception is the one that reaches
			// task.path.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e2) {
				}
			}
			outFile.delete();
			task.path = e.toString();
			task.handler.sendEmptyMessage(1);
		}
	}
}
