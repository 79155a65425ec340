/*
 * Worker thread that moves or copies each named entry from sourcePath to targetPath, one at a
 * time, through FileMover.moveFile. Paths are built by plain concatenation, so both directory
 * paths must end in a separator. Whether the loop ends normally or by a throw, it restores both
 * SecureFile wrappers, refreshes the selected paths, closes the dialog and posts a result runnable
 * to the progress handler.
 */
package app.apk;

import java.io.File;

final class MoveThread extends Thread {

	private final boolean notifyResult;
	private final String sourcePath;
	private final String targetPath;
	private final String[] names;

	final FileMover host;

	MoveThread(FileMover filemover, String source, String target, String[] fileNames, boolean notify) {
		super();
		this.host = filemover;
		sourcePath = source;
		targetPath = target;
		names = fileNames;
		notifyResult = notify;
	}

	public final void run() {
		File f = new File(sourcePath);
		if (!f.canRead() && RootCheck.rootEnabled) {
			String mountPoint = FileUtils.getMountPoint(sourcePath);
			// When the source cannot be read and root is on, its mount point is made writable and
			// recorded in selectedPaths.
			if (!FileUtils.isWritable(mountPoint) && FileUtils.setWritable(mountPoint, true)) {
				host.selectedPaths.add(mountPoint);
			}
		}
		SecureFile secureFile = new SecureFile(new File(sourcePath));
		SecureFile secureFile2 = new SecureFile(new File(targetPath));
		try {
			String as[] = names;
			int i = 0;
			int j = as.length;
			do {
				if (i >= j) {
					
					MoveFinishTask filemovetask = new MoveFinishTask(this, notifyResult, as);
					secureFile.restore();
					secureFile2.restore();
					FileMover.refreshSelectedPaths(host);
					host.dialog.dismiss();
					host.progressHandler.post(filemovetask);
					break;
				}
				String name = as[i];
				host.moveFile(new File((new StringBuilder(sourcePath)).append(name).toString()),
								new File((new StringBuilder(targetPath)).append(name).toString()));
				

				i++;
			} while (true);
			return;
		} catch (Throwable e) {
			e.printStackTrace();
			MoveFailedRunnable failedRunnable = new MoveFailedRunnable(this,
					notifyResult, e);
			secureFile.restore();
			secureFile2.restore();
			FileMover
					.refreshSelectedPaths(host);
			host.dialog.dismiss();
			host.progressHandler.post(failedRunnable);
		}
	}

}
