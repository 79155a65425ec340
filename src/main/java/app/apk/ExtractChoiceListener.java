/*
 * Applies overwrite-prompt answers to an ExtractTask: choices 0 and 1 replace the existing file, 2
 * and 3 skip it, and 1 and 3 stop further prompts. Cancel sets the progress dialog's cancelled
 * flag, and every path calls resume to release the waiting thread.
 */
package app.apk;

final class ExtractChoiceListener implements ChoiceListener {
	final ExtractOverwritePromptHandler owner;

	ExtractChoiceListener(ExtractOverwritePromptHandler overwritePromptHandler) {
		this.owner = overwritePromptHandler;
	}

	@Override
	public final void onCancel() {
		owner.owner.progressDialog.cancelled = true;
		ExtractTask.resume(owner.owner);
	}

	@Override
	public final void onChoice(int choice) {
		switch (choice) {
		case 0:
			owner.owner.skipExisting = false;
			break;
		case 1:
			owner.owner.skipExisting = false;
			ExtractTask.stopAsking(owner.owner);
			break;
		case 2:
			owner.owner.skipExisting = true;
			break;
		case 3:
			owner.owner.skipExisting = true;
			ExtractTask.stopAsking(owner.owner);
			break;
		}
		ExtractTask.resume(owner.owner);
	}
}
