package bin.editor;

/** Told whether the lines were saved. */
public interface SaveCallback {
	void onResult(boolean ok);
}
