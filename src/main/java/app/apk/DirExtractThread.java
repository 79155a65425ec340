/*
 * Background thread that extracts every entry of the owner's archive into a destination directory
 * and reports to the owner's resultHandler: 0 done, 1 error with the exception text in
 * lastOutputDir, 2 canceled, 3 archive could not be opened. Entries are sorted with
 * ZipEntryNameLengthComparator and handled one at a time. Each file is written to a temporary file
 * that then replaces the target. When a target exists and reportNames is set, the thread blocks in
 * waitUntilDone while the owner prompts, then reads the cancelled and skipExisting flags the
 * prompt's listener sets.
 */
package app.apk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class DirExtractThread extends Thread {
	final ZipUncompressDialog owner;
	private final String destDir;

	DirExtractThread(ZipUncompressDialog owner, String destDir) {
		this.owner = owner;
		this.destDir = destDir;
	}

	// keeps entries such as "../x" from being written outside the target directory
	private static boolean isInsideDir(String dir, File file) {
		try {
			// The separator is appended so that a sibling such as "/out2/x" does not pass for
			// "/out". A path that cannot be resolved counts as outside.
			return file.getCanonicalPath().startsWith(
					new File(dir).getCanonicalPath() + File.separator);
		} catch (IOException ioException) {
			return false;
		}
	}

	@Override
	public final void run() {
		// Ensures a trailing slash so that f + entryName forms a child path.
		String f = (destDir.endsWith("/")) ? destDir : destDir + "/";
		ZipArchive z;
		try {
			z = new ZipArchive(owner.target);
		} catch (IOException openError) {
			owner.resultHandler.sendEmptyMessage(3);
			return;
		}
		// All entries are collected first so the progress bar's total is known before extraction
		// starts.
		List l = new ArrayList();
		Enumeration e = z.getEntries();
		while (e.hasMoreElements()) {
			ArchiveEntry entry = (ArchiveEntry) e.nextElement();
			l.add(entry);
		}
		Collections.sort(l, new ZipEntryNameLengthComparator());
		int total = l.size();
		owner.progressDialog.setMax(total);
		for (int i = 0; i < total; i++) {
			ArchiveEntry entry = (ArchiveEntry) l.get(i);
			String entryName = entry.getName();
			owner.progressDialog.setMessage(entryName);
			owner.progressDialog.updateProgress(i + 1);
			owner.progressDialog.updatePercent( 0);
			if (!isInsideDir(f, new File(f + entryName))) {
				continue;
			}
			if (!entry.isDirectory()) {
				File targetFile = null;
				File tempFile = null;
				BufferedInputStream in = null;
				BufferedOutputStream out = null;
				try {
					targetFile = new File(f + entryName);
					if (targetFile.exists()) {
						if (owner.reportNames) {
							owner.archivePath = targetFile.getName();
							owner.waitUntilDone();
						}
						// Checked right after the prompt, so a cancel from the dialog stops the
						// thread before anything is written.
						if (owner.progressDialog.cancelled) {
							z.release();
							owner.resultHandler.sendEmptyMessage(2);
							return;
						} else if (owner.skipExisting) {
							continue;
						}
					} else if (!targetFile.getParentFile().exists()) {
						targetFile.getParentFile().mkdirs();
					}
					// The temporary name is the entry path plus the current time in milliseconds,
					// placed beside the target, so an existing file stays untouched until the copy
					// completes.
					tempFile = new File(f + entryName
							+ System.currentTimeMillis());
					long size = entry.getSize();
					long current = 0;
					int count = 0;
					byte[] buffer = new byte[102400];
					in = new BufferedInputStream(z.getInputStream(entry));
					out = new BufferedOutputStream(
							new FileOutputStream(tempFile));
					while ((count = in.read(buffer)) != -1) {
						if (owner.progressDialog.cancelled) {
							in.close();
							out.close();
							tempFile.delete();
							z.release();
							owner.resultHandler.sendEmptyMessage(2);
							return;
						}
						out.write(buffer, 0, count);
						current += count;
						// Per-file percent in long arithmetic; with size 204800, one 102400-byte
						// buffer shows 50.
						owner.progressDialog.updatePercent(
								(int) (100 * current / size));
					}
					out.flush();
					in.close();
					out.close();
					// An existing target is deleted before the rename. If deletion fails, the
					// catch block removes the temp file and reports code 1.
					if (targetFile.exists()) {
						if (targetFile.delete()) {
							tempFile.renameTo(targetFile);
						} else {
							IOException deleteError = new IOException(
									"can't delete file: "
											+ targetFile.getPath());
							throw deleteError;
						}
					} else {
						tempFile.renameTo(targetFile);
					}
				} catch (IOException ioException) {
					// Close failures are ignored so that the original exception text is what gets
					// reported.
					try {
						if (in != null)
							in.close();
						if (out != null)
							out.close();
						z.release();
					} catch (IOException closeError) {
					}
					if (tempFile != null)
						tempFile.delete();
					owner.lastOutputDir = ioException.toString();
					owner.resultHandler.sendEmptyMessage(1);
					return;
				}
			} else {
				// Directory entries create only their last level, with mkdir.
				new File(f + entryName).mkdir();
			}
		}
		try {
			z.release();
		} catch (IOException closeError) {
		}
		owner.resultHandler.sendEmptyMessage(0);
	}
}
