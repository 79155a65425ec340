/*
 * A Task whose isDone starts the selector's search and reports done at once; run does nothing.
 */
package app.apk;

final class StartSearchTask extends Task {

	StartSearchTask(FileSelector f) {
		target=f;
	}
	
	final FileSelector target;
	
	@Override
	public final boolean isDone() {
		target.startSearch();
		return true;
	}

	@Override
	public final void run() {}
	
}
