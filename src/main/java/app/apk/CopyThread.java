/*
 * Worker thread that copies or moves each named entry from sourceDir to destDir through the
 * copier's copyRecursive. On success or on any Throwable, it runs the same cleanup and then posts
 * either a CopyFinishTask or a CopyErrorRunnable to the progress handler.
 */
package app.apk;

import java.io.File;

final class CopyThread extends Thread {
    
	CopyThread(FileCopier owner, String sourceDir, String destDir, String[] fileNames, boolean isCut) {
		this.owner = owner;
		this.sourceDir = sourceDir;
		this.destDir = destDir;
		this.fileNames = fileNames;
		this.move = isCut;
	}
		
	final FileCopier owner;
	private final String sourceDir;
	private final String destDir;
	private final String[] fileNames;
	private final boolean move;

	@Override
	public final void run() {
		// When the source folder is unreadable on a rooted device, its read-only mount is remounted
		// read-write and recorded in rootPaths (set back by releaseLock), but only if that works.
		if(new File(sourceDir).canRead() == false && RootCheck.rootEnabled == true) {
			String rootPath = FileUtils.getMountPoint(sourceDir);
			if(FileUtils.isWritable(rootPath) == false) {
				if(FileUtils.setWritable(rootPath, true) == true) owner.rootPaths.add(rootPath);
			}
		}
		// Both folders are wrapped before copying, and restore is called on each wrapper in both
		// the success and the failure branch.
		SecureFile sFile = new SecureFile(new File(sourceDir));
		SecureFile dFile = new SecureFile(new File(destDir));
		try {
			// Paths are joined by plain concatenation, so both directories must end with a
			// separator, e.g. "/sdcard/a/" + "b.txt".
			for(String fn : fileNames) owner.copyRecursive(new File(sourceDir + fn), new File(destDir + fn));
			Runnable exitTask = new CopyFinishTask(this, move, this.fileNames);
			sFile.restore();
			dFile.restore();
			owner.releaseLock();
			owner.dialog.dismiss();
			owner.progressHandler.post(exitTask);
		} catch(Throwable e) {
			CopyErrorRunnable errorTask = new CopyErrorRunnable(this, e, this.move);
			sFile.restore();
			dFile.restore();
			owner.releaseLock();
			owner.dialog.dismiss();
			owner.progressHandler.post(errorTask);
		}
		
	}

}
