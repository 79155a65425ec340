package app.apk;

/**
 * The popup holding the file menu layout.
 */
final class ContextPopup extends LayoutDialog {

	ContextPopup(int layout) {
		super(layout);
	}
}
