package app.apk;

import android.text.TextUtils;

import bin.editor.Main;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bookmarked paths, kept in Main.prefs one a line; read on first use.
 */
public final class Bookmarks {
	private ArrayList<String> paths;

	private ArrayList<String> paths() {
		if (paths == null) {
			paths = new ArrayList<String>();
			String s = Main.prefs.getString("bookmarks", "");
			if (s.length() > 0)
				paths.addAll(Arrays.asList(s.split("\n")));
		}
		return paths;
	}

	public boolean contains(String path) {
		return paths().contains(path);
	}

	/** False if the path is there already; a new path is saved at once. */
	public boolean add(String path) {
		if (contains(path))
			return false;
		paths.add(path);
		save();
		return true;
	}

	public void save() {
		Main.prefs.edit().putString("bookmarks", TextUtils.join("\n", paths())).commit();
	}
}
