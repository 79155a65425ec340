/*
 * Maps overwrite-prompt choices onto ZipUncompressDialog: 0 and 1 replace the existing file, 2 and
 * 3 skip it, and 1 and 3 also stop further prompts. Every answer, and cancel, ends with resume so
 * the blocked extraction thread continues and reads the new flags.
 */
package app.apk;

/**
 * Applies the user's answer to ZipUncompressDialog's overwrite prompt.
 */
final class ExistChoiceListener implements ChoiceListener {
	final ExistPromptHandler owner;

	ExistChoiceListener(ExistPromptHandler existPromptHandler) {
		this.owner = existPromptHandler;
	}

	@Override
	public final void onCancel() {
		owner.owner.progressDialog.cancelled = true;
		ZipUncompressDialog.resume(owner.owner);
	}

	@Override
	public final void onChoice(int choice) {
		switch (choice) {
		case 0:
			owner.owner.skipExisting = false;
			break;
		case 1:
			owner.owner.skipExisting = false;
			ZipUncompressDialog.stopAsking(owner.owner);
			break;
		case 2:
			owner.owner.skipExisting = true;
			break;
		case 3:
			owner.owner.skipExisting = true;
			ZipUncompressDialog.stopAsking(owner.owner);
			break;
		}
		ZipUncompressDialog.resume(owner.owner);
	}
}
