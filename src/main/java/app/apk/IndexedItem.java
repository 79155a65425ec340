package app.apk;

/** A string with its index in the string table before sorting. */
final class IndexedItem {
	final Comparable key;
	final int index;

	IndexedItem(Comparable key, int index) {
		this.key = key;
		this.index = index;
	}
}
