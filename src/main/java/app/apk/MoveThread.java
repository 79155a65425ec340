package app.apk;

import java.io.File;

final class MoveThread extends Thread {

	private final boolean notifyResult;
	private final String sourcePath;
	private final String targetPath;
	private final String[] names;

	final FileMover host;

	MoveThread(FileMover filemover, String s, String s1, String[] as, boolean flag) {
		super();
		this.host = filemover;
		sourcePath = s;
		targetPath = s1;
		names = as;
		notifyResult = flag;
	}

	public final void run() {
		File f = new File(sourcePath);
		if (!f.canRead() && RootCheck.rootEnabled) {
			String s = FileUtils.getMountPoint(sourcePath);
			if (!FileUtils.isWritable(s) && FileUtils.setWritable(s, true)) {
				host.selectedPaths.add(s);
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
				String s1 = as[i];
				host.moveFile(new File((new StringBuilder(sourcePath)).append(s1).toString()),
								new File((new StringBuilder(targetPath)).append(s1).toString()));
				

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
