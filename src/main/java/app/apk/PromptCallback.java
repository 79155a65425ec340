/*
 * Maps the overwrite dialog's choice onto the copier. 0 and 1 clear skipping, 2 and 3 set it, and
 * 1 and 3 also remember the choice.
 */
package app.apk;

final class PromptCallback implements ChoiceListener {
	
	PromptCallback(ExistHandler promptHandler) {
		this.owner = promptHandler;
	}
	
	final ExistHandler owner;

	@Override
	public final void onChoice(int which) {
		// Any other value leaves skipping unchanged, but resumeCopy is still called.
		switch(which) {
			case 0: 
				owner.owner.skipping = false; break;
			case 1: 
				owner.owner.skipping = false; owner.owner.rememberChoice(); break;
			case 2: 
				owner.owner.skipping = true; break;
			case 3: 
				owner.owner.skipping = true; owner.owner.rememberChoice(); break;
		}
		owner.owner.resumeCopy();
	}

	@Override
	public final void onCancel() {
		owner.owner.cancelCopy();
		owner.owner.resumeCopy();
	}

}
