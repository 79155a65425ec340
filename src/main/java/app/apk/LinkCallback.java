package app.apk;

final class LinkCallback implements ChoiceListener {
	final LinkExistHandler host;

	LinkCallback(LinkExistHandler host) {
		this.host = host;
	}

	@Override
	public final void onCancel() {
		FileMover.clearPending(host.task);
		FileMover.continueMoving(host.task);
	}

	/**
	 * Choices 2 and 3 set skipped; 0 and 1 clear it. Choices 1 and 3 also call startMoving. Every
	 * choice then continues.
	 */
	@Override
	public final void onChoice(int choice) {
		switch (choice) {
		case 0:
			host.task.skipped = false;
			break;
		case 1:
			host.task.skipped = false;
			FileMover.startMoving(host.task);
			break;
		case 2:
			host.task.skipped = true;
			break;
		case 3:
			host.task.skipped = true;
			FileMover.startMoving(host.task);
			break;
		}
		FileMover.continueMoving(host.task);
	}
}
