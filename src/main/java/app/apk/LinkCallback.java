package app.apk;

final class LinkCallback implements ChoiceListener {
	final MoveExistHandler host;

	LinkCallback(MoveExistHandler host) {
		this.host = host;
	}

	@Override
	public final void onCancel() {
		FileMover.cancel(host.task);
		FileMover.answerConflict(host.task);
	}

	/**
	 * Choices 2 and 3 set skipped; 0 and 1 clear it. Choices 1 and 3 also call
	 * disableConflictPrompt. Every choice then continues.
	 */
	@Override
	public final void onChoice(int choice) {
		switch (choice) {
		case 0:
			host.task.skipped = false;
			break;
		case 1:
			host.task.skipped = false;
			FileMover.disableConflictPrompt(host.task);
			break;
		case 2:
			host.task.skipped = true;
			break;
		case 3:
			host.task.skipped = true;
			FileMover.disableConflictPrompt(host.task);
			break;
		}
		FileMover.answerConflict(host.task);
	}
}
