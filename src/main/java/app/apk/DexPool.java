package app.apk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The interned items of the dex being edited: each type is one TypeItem, shared by every class that
 * refers to it, so a rename reaches them all.
 */
public abstract class DexPool {
	public final Section<TypeItem> typeIds = new Section<TypeItem>();
	final HashMap<String, TypeItem> types = new HashMap<String, TypeItem>();

	public static final class Section<T> {
		final ArrayList<T> items = new ArrayList<T>();

		public List<T> getItems() {
			return items;
		}
	}
}
