package app.apk;

/**
 * The answer to an OverwriteDialog: 0 overwrite, 1 overwrite all, 2 skip, 3 skip all.
 */
public interface ChoiceListener {
	void onChoice(int choice);

	void onCancel();
}
