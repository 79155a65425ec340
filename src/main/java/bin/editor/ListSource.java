package bin.editor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines Trans shows and where they are saved: the strings of a resource table (by section),
 * of a dex, or of an APK's XML files.
 */
public abstract class ListSource {

	/** The Trans screen, set when it starts. */
	public Activity activity;
	/** Read-only lines (headers); a tap shows getValue of the line's index here. */
	public final List ignored = new ArrayList();
	final boolean hasSource;
	private final List sections;

	public ListSource() {
		this(null);
	}

	ListSource(List sections) {
		this.sections = sections;
		hasSource = sections != null;
	}

	String getSection(int i) {
		return (String) sections.get(i);
	}

	int getSectionCount() {
		return sections.size();
	}

	/** The title of the editor for line i, or null. */
	public abstract String getItem(int i);

	public String getValue(int i) {
		return null;
	}

	public void fillList(List list) {
	}

	public void fillList(List list, String section) {
	}

	public abstract void saveItems(String[] items, SaveCallback callback);

	public void clear() {
	}
}
