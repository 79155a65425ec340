/*
 * Rebuilds the open archive with one entry, or a folder's entries, renamed, copying each entry's
 * raw bytes to a temp file under its new name. In folder mode (owner.isFolder), every name
 * starting with oldName, ignoring case, is renamed; otherwise only an exact case-insensitive match
 * is renamed. Progress and cancel go through owner.progress. When copying ends, the temp file
 * replaces the archive through a .bak backup, and the result code goes to resultHandler.
 */
package app.apk;

import android.os.Handler;

import com.yuewen.mt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class RenameEntryThread extends Thread {
	private final String oldName, newName;
	private final Handler resultHandler;
	final EntryRenameDialog owner;

	RenameEntryThread(EntryRenameDialog renameDialog, String oldN, String newN,
	Handler handler) {
	this.owner = renameDialog;
	oldName=oldN;
	newName=newN;
	resultHandler=handler;
	}

	@Override
	public final void run() {
		// oldL cuts off the old prefix; e.g. oldName "res/a/" (6) and "res/a/x.png" give newName +
		// "x.png".
		int oldL=oldName.length();
		String zipFile=owner.archive.pathState.archivePath;
		File tempFile = new File(zipFile + System.currentTimeMillis());
		ZipWriter outputZip=null;
	    try {
		    outputZip = new ZipWriter(tempFile);
            EntryRenameDialog.buildNewNames(owner, oldName, newName);
	    	
		    // The step count covers all entries, including directories skipped below.
		    int j=owner.archive.pathState.entries.length;
			owner.progress.setMax(j);
			owner.progress.setTitle(R.string.updating);
	    	for(int k=0;k<j;k++){
		  	  ArchiveEntry ze=(ArchiveEntry) owner.archive.pathState.entries[k];
		  	  owner.progress.setMessage(ze.getName());
			  owner.progress.updateProgress(k+1);
		  	  owner.progress.updatePercent(0);
		  	  if (!ze.isDirectory()) {
			    InputStream stream=owner.archive.pathState.zipFile.getRawInputStream(ze);
		  	    if (owner.isFolder && (ze.getName().toLowerCase().startsWith(oldName.toLowerCase()))) ze.setName(newName+(ze.getName().substring(oldL)));
		  	    else if (ze.getName().toLowerCase().equals(oldName.toLowerCase())) ze.setName(newName);
			    
				outputZip.putNextEntry(ze);
				
			    byte[] buffer = new byte[102400];
			    long currentLength=0;
			    long totalLength=ze.getCompressedSize();
		        while (true) {
				  final int readed = stream.read(buffer);
				  if (readed == -1) break;
				  if (owner.progress.cancelled) {
					stream.close();
					outputZip.close();
					tempFile.delete();
					// Codes sent here: 0 after the swap, 2 on cancel, 1 on IOException with its
					// text in owner.path.
					resultHandler.sendEmptyMessage(2);
					return;
				  }
				  // writeRaw copies stored bytes without re-encoding, so the percent is measured
				  // against the compressed size.
				  outputZip.writeRaw(buffer, readed);
				  currentLength+=readed;
				  owner.progress.updatePercent((int)(currentLength*100/totalLength));
		    	}
		        stream.close();
			    outputZip.closeEntry();
		  	  }
		  	  else {
		  		if (owner.isFolder && (ze.getName().toLowerCase().startsWith(oldName.toLowerCase()))) {
		  	  	  ze.setName(newName+(ze.getName().substring(oldL)));
		  	  	}
		  	  	// Only directory entries are filtered by isPrefixFree; file entries are always
		  	  	// written.
		  	  	if (!EntryRenameDialog.isPrefixFree(owner, ze.getName())) continue;
			    outputZip.putNextEntry(ze);
			    outputZip.closeEntry();
		  	}
		    }
	      
		  outputZip.flush();
		  outputZip.close();
          owner.archive.pathState.close();
		  // If renaming the archive to .bak fails, nothing has been changed; if the temp rename
		  // fails, the backup is moved back before the error is thrown.
		  File file = new File(zipFile);
		  File backupFile = new File(zipFile + ".bak");
		  if (backupFile.exists()) backupFile.delete();
		  if (!file.renameTo(backupFile))
			throw new IOException("can't rename file: " + zipFile);
		  if (!tempFile.renameTo(file)) {
			backupFile.renameTo(file);
			throw new IOException("can't rename file: " + tempFile.getPath());
		  }
		  resultHandler.sendEmptyMessage(0);
		} catch (IOException e) {
		  try {
			if (outputZip!=null)
			    outputZip.close();
		  } catch (IOException e2) {}
		  tempFile.delete();
		  owner.path = e.toString();
		  resultHandler.sendEmptyMessage(1);
		}
	  }
}
