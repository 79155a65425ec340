package bin.edit.text;

import java.io.File;
import java.util.HashMap;

/**
 * Paths open in a text editor; a file changed, moved or deleted by the file manager marks its path
 * so the editor notices it when it comes back. Called from worker threads.
 */
public final class FileChangeNotifier {
	private static final HashMap<String, Boolean> open = new HashMap<String, Boolean>();

	public static synchronized void notifyChanged(File file) {
		String path = file.getAbsolutePath();
		if (open.containsKey(path))
			open.put(path, Boolean.TRUE);
	}

	public static synchronized void watch(String path, boolean on) {
		if (on)
			open.put(path, Boolean.FALSE);
		else
			open.remove(path);
	}

	/**
	 * True once after the path was marked.
	 */
	public static synchronized boolean take(String path) {
		return open.put(path, Boolean.FALSE) == Boolean.TRUE;
	}
}
