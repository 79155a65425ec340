package app.apk;

import java.util.Comparator;

/**
 * EntryComparator's order for rar entries: folders first in both directions; sortMode 0 name, 1
 * time, 2 size, 3 extension then base name. A tie on time or size is broken by name, not reversed.
 */
public final class RarEntryComparator implements Comparator {
	private final int sortMode;
	private final boolean reverse;

	public RarEntryComparator(int sortMode, boolean reverse) {
		this.sortMode = sortMode;
		this.reverse = reverse;
	}

	@Override
	public int compare(Object object1, Object object2) {
		RarEntry e1 = (RarEntry) object1, e2 = (RarEntry) object2;
		if (e1.isDirectory() != e2.isDirectory())
			return e1.isDirectory() ? -1000 : 1000;
		String n1 = ArchiveReader.getName(e1.getName()).toLowerCase(), n2 = ArchiveReader.getName(e2.getName()).toLowerCase();
		int result = 0;
		if (sortMode == 1 || sortMode == 2) {
			result = sortMode == 1 ? Long.compare(e1.getTime(), e2.getTime()) : Long.compare(e1.getSize(), e2.getSize());
			if (result == 0)
				return n1.compareTo(n2);
		} else if (sortMode == 0) {
			result = n1.compareTo(n2);
		} else if (sortMode == 3) {
			result = extension(n1).compareTo(extension(n2));
			if (result == 0)
				result = n1.substring(0, n1.length() - extension(n1).length()).compareTo(n2.substring(0, n2.length() - extension(n2).length()));
		}
		return reverse ? -result : result;
	}

	// ".gz" of "a.tar.gz"; "" without a dot or with only a leading one
	private static String extension(String name) {
		int p = name.lastIndexOf('.');
		return p <= 0 ? "" : name.substring(p);
	}
}
