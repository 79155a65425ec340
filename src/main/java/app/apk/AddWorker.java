/*
 * Copies the selected source entries into a new temporary archive beside the target. Each name is
 * rebased from the source's current path onto the target's current path, and the target's own
 * entries are copied after them. Both lists are reduced first so that no name appears twice: with
 * overwrite on, target entries that clash with a source are dropped, and otherwise the clashing
 * sources are dropped. Entry data is copied raw, so nothing is recompressed. Once the writer is
 * closed, the temporary file takes the target archive's place and the old file is kept as ".bak".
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
 * Copies the selected source entries into the target archive under the target's prefix, then
 * appends the remaining target entries. It reports 0 for done, 1 for an error, 2 for cancelled.
 */
final class AddWorker extends Thread {
	final FileSelector task;

	AddWorker(FileSelector task) {
		super();
		this.task = task;
	}

	@Override
	public final void run() {

		// This is the length of the source folder prefix. Cutting it off each source name and
		// prepending the target's current path rebases the entry: for example, source path "res/"
		// and target path "assets/" turn "res/a.png" into "assets/a.png".
		final int prefixLength = task.signerInfo.pathState.currentPath.length();
		// The result of isDeflateSelected decides which side wins when a name exists in both
		// lists.
		final boolean overwrite = task.zipDialog.isDeflateSelected();
		final List sourceEntries = new ArrayList();
		task.collectMatches(sourceEntries);
		ArchiveReader.sortEntries(sourceEntries);

		final List targetEntries = new ArrayList();
		for (ArchiveEntry entry : task.targetInfo.pathState.entries) {
			targetEntries.add(entry);
		}
		ArchiveReader.sortEntries(targetEntries);

		// Names are compared case-insensitively, so "A.png" and "a.png" count as the same entry,
		// and each outer item removes at most its first match.
		if (overwrite) {
			for (Iterator sourceItr = sourceEntries.iterator(); sourceItr.hasNext();) {
				ArchiveEntry entry = (ArchiveEntry) sourceItr.next();
				boolean exist = false;
				int e = 0, entrynumber = targetEntries.size();
				for (; e < entrynumber; e++) {
					String name1 = ((ArchiveEntry) targetEntries.get(e)).getName().toLowerCase();
					String name2 = new StringBuilder(String.valueOf(task.targetInfo.pathState.currentPath)).append(entry.getName().substring(prefixLength))
							.toString().toLowerCase();
					if (name1.equals(name2)) {
						exist = true;
						break;
					}
				}
				if (exist) {
					targetEntries.remove(e);
				}
			}
		} else {
			for (Iterator targetItr = targetEntries.iterator(); targetItr.hasNext();) {
				ArchiveEntry targetEntry = (ArchiveEntry) targetItr.next();
				boolean exist = false;
				int e = 0, entrynumber = sourceEntries.size();
				for (; e < entrynumber; e++) {
					String name1 = new StringBuilder(String.valueOf(task.targetInfo.pathState.currentPath))
							.append(((ArchiveEntry) sourceEntries.get(e)).getName().substring(prefixLength)).toString()
							.toLowerCase();
					String name2 = targetEntry.getName().toLowerCase();
					if (name1.equals(name2)) {
						exist = true;
						break;
					}
				}
				if (exist) {
					sourceEntries.remove(e);
				}
			}
		}

		final String archivePath = task.targetInfo.pathState.archivePath;
		// The timestamp suffix keeps the temporary output in the archive's own folder, so the
		// final renames stay within one directory.
		File outFile = new File(archivePath + System.currentTimeMillis());

		ZipWriter writer = null;
		try {
			writer = new ZipWriter(outFile);

			int e = 0, entrynumber = sourceEntries.size();
			// 需要先添加
			task.task.setMax(entrynumber);
			task.task.setTitle(R.string.adding);

			for (e = 0; e < entrynumber; e++) {
				ArchiveEntry originalEntry = (ArchiveEntry) sourceEntries.get(e);
				ArchiveEntry entry = new ArchiveEntry(originalEntry, new StringBuilder(String.valueOf(task.targetInfo.pathState.currentPath))
						.append(originalEntry.getName().substring(prefixLength)).toString());

				task.task.setMessage(entry.getName());
				task.task.updateProgress(e + 1);
				task.task.updatePercent(0);

				if (!entry.isDirectory()) {
					// getRawInputStream paired with writeRaw moves the stored, still-compressed
					// bytes, so the percentage below is measured against getCompressedSize.
					InputStream inputStream = task.signerInfo.pathState.zipFile.getRawInputStream(originalEntry);
					writer.putNextEntry(entry);
					byte[] buffer = new byte[1024 * 100];
					int c = 0;
					long size = 0;
					long totalSize = entry.getCompressedSize();
					while ((c = inputStream.read(buffer)) != -1) {
						// Cancellation is only checked between buffer reads. On cancel the partial
						// output is deleted and the target archive is left untouched.
						if (task.task.cancelled) {
							inputStream.close();
							writer.close();
							outFile.delete();
							task.handler.sendEmptyMessage(2);
							return;
						}
						writer.writeRaw(buffer, c);
						size += c;
						task.task.updatePercent((int) (size * 100 / totalSize));
					}
					inputStream.close();
					writer.closeEntry();
				} else {
					// Directory entries carry no data, so they are written as empty entries.
					writer.putNextEntry(entry);
					writer.closeEntry();
				}
			}

			// The second phase reuses the same writer, so in the output the target entries follow
			// all the added ones.
			entrynumber = targetEntries.size();
			task.task.setMax(entrynumber);
			task.task.setTitle(R.string.updating);

			for (e = 0; e < entrynumber; e++) {
				ArchiveEntry entry = (ArchiveEntry) targetEntries.get(e);
				task.task.setMessage(entry.getName());
				task.task.updateProgress(e + 1);
				task.task.updatePercent(0);

				if (!entry.isDirectory()) {
					writer.putNextEntry(entry);
					InputStream inputStream = task.targetInfo.pathState.zipFile.getRawInputStream(entry);
					byte[] buffer = new byte[1024 * 100];
					int c = 0;
					long size = 0;
					long totalSize = entry.getCompressedSize();
					while ((c = inputStream.read(buffer)) != -1) {
						if (task.task.cancelled) {
							inputStream.close();
							writer.close();
							outFile.delete();
							task.handler.sendEmptyMessage(2);
							return;
						}
						writer.writeRaw(buffer, c);
						size += c;
						task.task.updatePercent((int) (size * 100 / totalSize));
					}
					inputStream.close();
					writer.closeEntry();
				} else {
					writer.putNextEntry(entry);
					writer.closeEntry();
				}
			}

			writer.flush();
			writer.close();
			// This closes the target's reader, which is still open on the file about to be
			// renamed.
			task.targetInfo.pathState.close();

			File oldFile = new File(archivePath);
			File archiveNew = new File(archivePath + ".bak");
			// Clearing any earlier backup lets the current archive take the ".bak" name.
			if (archiveNew.exists()) {
				archiveNew.delete();
			}
			if (!oldFile.renameTo(archiveNew))
				throw new IOException("can't rename file: " + archivePath);
			// If the new file cannot take the archive's name, the backup is renamed back so the
			// original path still holds the old archive.
			if (!outFile.renameTo(oldFile)) {
				archiveNew.renameTo(oldFile);
				throw new IOException("can't rename file: " + outFile.getPath());
			}
			task.handler.sendEmptyMessage(0);
		} catch (IOException e) {
			// Failures on close are ignored so that the original exception is the one written to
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
