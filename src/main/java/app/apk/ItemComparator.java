/*
 * Orders IndexedItem objects by the natural order of their key fields; any other type throws
 * ClassCastException.
 */
package app.apk;

import java.util.Comparator;

public final class ItemComparator implements Comparator{

	ItemComparator() {}

	@Override
	public int compare(Object lhs, Object rhs) {
		IndexedItem l=(IndexedItem)lhs;
		IndexedItem r=(IndexedItem)rhs;
		return l.key.compareTo(r.key);
	}
}
