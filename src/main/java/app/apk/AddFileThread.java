/*
 * Rebuilds the open archive with one local file added. The new entry is compressed from the file
 * and written first. Every other current entry is then copied raw, and the result replaces the
 * archive. Entries, path and the open zip come from owner.store.pathState. Progress goes to
 * owner.progressDialog, whose cancelled flag is polled between buffers. The outcome reaches
 * owner.handler as code 0 on success, 2 on cancel and 1 on IOException, with the error text left
 * in owner.zipPath.
 */
package app.apk;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

final class AddFileThread extends Thread {
	private final File file;
	private final ArchiveEntry entry;

	AddFileThread(AddFileTask addFileTask, File file, ArchiveEntry entry) {
		this.owner = addFileTask;
		this.file = file;
		this.entry = entry;
	}


	final AddFileTask owner;

	@Override
	public final void run() {
		// The new entry's name is the panel's current in-archive path followed directly by the
		// file's name.
		ArchiveEntry added=new ArchiveEntry(owner.store.pathState.currentPath + this.file.getName());
		
		List<ArchiveEntry> targetEntries=new ArrayList<ArchiveEntry>();
		for (ArchiveEntry z:owner.store.pathState.entries)
			targetEntries.add(z);
		ArchiveReader.sortEntries(targetEntries);
		
		int t=targetEntries.size();
		// Only the first existing entry whose name equals the new one, ignoring case, is dropped,
		// so the added file replaces it; e.g. adding "A.txt" drops "a.txt".
		for (int i=0;i<t;i++)
			if (targetEntries.get(i).getName().toLowerCase().equals(added.getName().toLowerCase())) {
				targetEntries.remove(i);
				break;
			}
		
		String zipFile=owner.store.pathState.archivePath;
		File tempFile = new File(zipFile + System.currentTimeMillis());
		ZipWriter outputZip=null;
		FileInputStream fis=null;
		try {
			outputZip = new ZipWriter(tempFile);
			// The new entry is stored uncompressed when the passed entry uses STORED, otherwise it
			// is deflated at the highest level.
			if (entry.getMethod()==ZipEntry.STORED)outputZip.setMethod(ZipEntry.STORED);
			else {
				outputZip.setMethod(ZipEntry.DEFLATED);
				outputZip.setLevel(Deflater.BEST_COMPRESSION);
			}
			
			owner.progressDialog.setMax(t);
			owner.progressDialog.setTitle(R.string.compressing);
			owner.progressDialog.setMessage(added.getName());
			owner.progressDialog.updateProgress(1);
			owner.progressDialog.updatePercent(0);
			fis=new FileInputStream(file);
			outputZip.putNextEntry(added);
			byte[] buffer = new byte[102400];
			long currentLength=0;
			long totalLength=file.length();
			while (true) {
				final int readed = fis.read(buffer);
				if (readed == -1) break;
				if (owner.progressDialog.cancelled) {
					fis.close();
					outputZip.close();
					tempFile.delete();
					owner.handler.sendEmptyMessage(2);
					return;
				}
				outputZip.write(buffer, 0, readed);
				currentLength+=readed;
				// The percent is bytes read over file length; e.g. 51200 of 204800 bytes gives 25.
				owner.progressDialog.updatePercent((int)(currentLength*100/totalLength));
			}
			fis.close();
			outputZip.closeEntry();
			
			
			
			// Recounted after the removal, so the step count matches the entries actually copied.
			t=targetEntries.size();
			owner.progressDialog.setMax(t);
			owner.progressDialog.setTitle(R.string.updating);
			
			for(int k=0;k<t;k++){
				ArchiveEntry ze=(ArchiveEntry) targetEntries.get(k);
				owner.progressDialog.setMessage(ze.getName());
				owner.progressDialog.updateProgress(k+1);
				owner.progressDialog.updatePercent(0);
				if (!ze.isDirectory()) {
					outputZip.putNextEntry(ze);
					// Existing entries are copied as raw compressed bytes with writeRaw, so they
					// keep their compression without re-encoding, and the percent uses the
					// compressed size.
					InputStream stream=owner.store.pathState.zipFile.getRawInputStream(ze);
				    buffer = new byte[102400];
				    currentLength=0;
				    totalLength=ze.getCompressedSize();
				    while (true) {
						final int readed = stream.read(buffer);
						if (readed == -1) break;
						if (owner.progressDialog.cancelled) {
							stream.close();
							outputZip.close();
							tempFile.delete();
							owner.handler.sendEmptyMessage(2);
							return;
						}
						outputZip.writeRaw(buffer, readed);
						currentLength+=readed;
						owner.progressDialog.updatePercent((int)(currentLength*100/totalLength));
					}
					stream.close();
				    outputZip.closeEntry();
				}
				else {
					outputZip.putNextEntry(ze);
				    outputZip.closeEntry();
				}
			}
			outputZip.flush();
			outputZip.close();
			FileIntents.refresh(file.getParentFile());
			owner.store.pathState.close();
			File file = new File(zipFile);
			File backupFile = new File(zipFile + ".bak");
			// Any old .bak is removed and the archive is renamed to .bak before the temp file is
			// renamed into place. If that last rename fails, the backup is renamed back before the
			// error is thrown.
			if (backupFile.exists()) backupFile.delete();
			if (!file.renameTo(backupFile))
				throw new IOException("can't rename file: " + zipFile);
			if (!tempFile.renameTo(file)) {
				backupFile.renameTo(file);
				throw new IOException("can't rename file: " + tempFile.getPath());
			}
			owner.handler.sendEmptyMessage(0);
		}
		catch (IOException e) {
			// Cleanup closes whatever was opened, deletes the partial temp file and passes the
			// error text through zipPath.
			try {
				if (fis != null)
					fis.close();
				if (outputZip != null)
					outputZip.close();
			}
			catch (IOException e2) {}
			tempFile.delete();
			owner.zipPath = e.toString();
			owner.handler.sendEmptyMessage(1);
		}
	}
}
