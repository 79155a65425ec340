package app.apk;

import java.util.LinkedHashSet;

/**
 * Ids in the order first seen; contains adds an id and is true only when it was not there yet.
 */
public final class IdSet {

	private final LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
	public int[] ids;

	public final boolean contains(int id) {
		return set.add(id);
	}

	public final void build() {
		ids = new int[set.size()];
		int i = 0;
		for (int id : set)
			ids[i++] = id;
	}
}
