/*
 * A task whose isDone starts a FileCopier with the host menu's selected paths, from the source
 * panel's path to the target panel's path, and then reports done. Its run does nothing.
 */
package app.apk;

final class CopyFilesItem extends Task {
	private final FileBrowser source;
	private final FileBrowser target;
	final FileMenu host;

	CopyFilesItem(FileMenu host, FileBrowser source, FileBrowser target) {
		this.host = host;
		this.source = source;
		this.target = target;
	}

	@Override
	public final boolean isDone() {
		new FileCopier(host.getSelectedPaths(), source.path, target.path);
		return true;
	}

	@Override
	public final void run() {}
}
