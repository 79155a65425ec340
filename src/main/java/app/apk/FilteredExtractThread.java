/*
 * Background extraction of selected archive items for an ExtractTask, using the archive and entry
 * list held in owner.state.pathState. The chosen names are first preselected in the inactive
 * panel. Entries matching a filter are then sorted with ZipEntryNameLengthComparator and written
 * one at a time through a temporary file. When a target exists and reportNames is set, owner's
 * prompt runs through waitUntilDone, and the cancelled and skipExisting flags it leaves decide the
 * next step. Each fully written file is announced to FileChangeNotifier.
 */
package app.apk;

import bin.editor.Main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Extracts entries whose names start with any filter into destDir, with names made relative to the
 * panel's currentPath. Result codes: 0 done, 1 error with text in errorMessage, 2 canceled.
 */
final class FilteredExtractThread extends Thread {
	final ExtractTask owner;
	private final List filters;
	private final String destDir;

	FilteredExtractThread(ExtractTask owner, List filters, String destDir) {
		this.owner = owner;
		this.filters = filters;
		this.destDir = destDir;
	}

	// keeps entries such as "../x" from being written outside the target directory
	private static boolean isInsideDir(String dir, File file) {
		try {
			return file.getCanonicalPath().startsWith(
					new File(dir).getCanonicalPath() + File.separator);
		} catch (IOException ioException) {
			return false;
		}
	}

	@Override
	public final void run() {
		// The inactive panel's selection is filled with the filter names so they show as selected
		// there.
		FileBrowser outputPanel = Main.inactivePanel();
		for (int i = 0; i < filters.size(); i++) {
			// Each filter must start with currentPath, because that prefix length is cut off. With
			// currentPath "a/", the filter "a/res/" becomes "res/".
			String currentFilter = ((String) filters.get(i)).substring(owner.state.pathState.currentPath.length());
			// Filters are preselected in the other panel, relative to currentPath as extracted. The
			// trailing "/" is dropped so a folder matches its shown name.
			if (currentFilter.endsWith("/"))
				outputPanel.selectedNames.add(currentFilter.substring(0,
						currentFilter.length() - 1));
			else {
				outputPanel.selectedNames.add(currentFilter);
			}
		}

		List l = new ArrayList();
		List v = Arrays.asList(owner.state.pathState.entries);

		// An entry is kept when its full name starts with a filter, so a folder filter pulls in
		// everything below it.
		for (int i = 0; i < v.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) v.get(i);
			for (int j = 0; j < filters.size(); j++)
				if (entry.getName().startsWith((String) filters.get(j)))
					l.add(entry);
		}

		Collections.sort(l, new ZipEntryNameLengthComparator());
		// The currentPath length is cut from every name. For example, with currentPath "a/", "a/b.txt"
		// becomes "b.txt".
		int m = owner.state.pathState.currentPath.length();
		int total = l.size();
		owner.progressDialog.setMax(total);

		for (int i = 0; i < total; i++) {
			ArchiveEntry entry = (ArchiveEntry) l.get(i);
			String entryName = entry.getName().substring(m);

			owner.progressDialog.setMessage(entryName);
			owner.progressDialog.updateProgress(i + 1);
			owner.progressDialog.updatePercent(0);

			// Entries whose path resolves outside destDir are skipped.
			if (!isInsideDir(destDir, new File(destDir + entryName))) {
				continue;
			}

			if (!entry.isDirectory()) {
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				File targetFile = null;
				File tempFile = null;
				try {
					targetFile = new File(destDir + entryName);
					if (targetFile.exists()) {
						if (owner.reportNames) {
							owner.targetPath = targetFile.getName();
							owner.waitUntilDone();
						}
						// Checked right after the prompt, so a cancel ends the thread with code 2
						// before this file is touched.
						if (owner.progressDialog.cancelled) {
							owner.resultHandler.sendEmptyMessage(2);
							return;
						} else if (owner.skipExisting) {
							// A skipped top-level item was not extracted, so it is removed from
							// the panel selection.
							if (entryName.indexOf('/') == -1)
								outputPanel.selectedNames.remove(entryName);
							continue;
						}
					} else if (!targetFile.getParentFile().exists()) {
						targetFile.getParentFile().mkdirs();
					}
					// The temporary file sits directly in destDir, named by the current time in
					// milliseconds, and replaces the target only after a full copy.
					tempFile = new File(destDir + System.currentTimeMillis());
					long size = entry.getSize();
					long current = 0;
					int count = 0;
					byte[] buffer = new byte[102400];
					in = new BufferedInputStream(owner.state.pathState.zipFile
							.getInputStream(entry));
					out = new BufferedOutputStream(new FileOutputStream(tempFile));
					while ((count = in.read(buffer)) != -1) {
						if (owner.progressDialog.cancelled) {
							in.close();
							out.close();
							tempFile.delete();
							owner.resultHandler.sendEmptyMessage(2);
							return;
						}
						out.write(buffer, 0, count);
						current += count;
						// Percent of this file, computed in long arithmetic; for example, 300000
						// of 1200000 bytes gives 25.
						int percent = (int) (100 * current / size);
						owner.progressDialog.updatePercent(percent);
					}
					out.flush();
					in.close();
					out.close();
					if (targetFile.exists()) {
						if (targetFile.delete()) {
							tempFile.renameTo(targetFile);
						} else {
							IOException ioException = new IOException(
									"can't delete file: " + targetFile.getPath());
							throw ioException;
						}
					} else {
						tempFile.renameTo(targetFile);
					}
					// Only files that were fully written and moved into place reach this
					// notification; skipped and failed files do not.
					bin.edit.text.FileChangeNotifier.notifyChanged(targetFile);
				} catch (IOException ioException) {
					// The streams are closed and the temp file removed. The archive is not
					// released here because it belongs to pathState.
					try {
						if (in != null)
							in.close();
						if (out != null)
							out.close();
					} catch (IOException closeError) {
					}
					if (tempFile != null)
						tempFile.delete();
					owner.errorMessage = ioException.toString();
					owner.resultHandler.sendEmptyMessage(1);
					return;
				}
			} else {
				// Directory entries create only their last level, with mkdir.
				new File(destDir + entryName).mkdir();
			}

		}
		owner.resultHandler.sendEmptyMessage(0);
	}
}
