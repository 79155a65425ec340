package app.apk;

final class AddTask extends Task {
	final FileSelector selector;

	AddTask(FileSelector selector) {
		this.selector = selector;
	}

	@Override
	public void run() {
	}

	// Always true, so the dialog closes once adding has started.
	@Override
	public boolean isDone() {
		selector.startSearch();
		return true;
	}
}
