/*
 * Applies owner.permissionOctal to each path in owner.paths off the UI thread, prefixing it with
 * owner.fileName. Before each path it sends message 0 so the dialog can show it. Paths whose
 * resulting permissions differ go into logBuffer, one per line, and a ProgressDoneRunnable reports
 * the outcome at the end.
 */
package app.apk;

final class ChecksumThread extends Thread
{
	final PermissionDialog owner;
	
	ChecksumThread(PermissionDialog pd)
	{
		this.owner = pd;
	}
	
	@Override
	public final void run()
	{
		for (int i = 0; i < owner.paths.length; i++)
		{
			// titleText is set before the message is sent, so the handler reads the path now being
			// changed.
			owner.titleText = owner.paths[i];
			owner.progressHandler.sendEmptyMessage(0);
			// collect the paths whose permissions did not end up as requested
			if (!RootFileUtils.chmodAndReadPerms(
					new StringBuilder(String.valueOf(owner.fileName)).append(owner.paths[i]).toString(), owner.permissionOctal)
					.equals(owner.permissionString))
			{
				owner.logBuffer.append(owner.paths[i]).append("\n");
			}
		}
		ProgressDoneRunnable done = new ProgressDoneRunnable(this);
		owner.progressHandler.post(done);
	}
}
