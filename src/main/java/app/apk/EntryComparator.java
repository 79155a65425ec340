/*
 * Orders archive entries for display: directories always come before files, then entries are
 * ranked by name, time, size or extension according to sortMode, and reverse flips the result.
 * Names are compared lowercased on what ArchiveReader.getName returns.
 */
package app.apk;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
	public int sortMode = 0;
	public boolean reverse = false;

	public EntryComparator(int sortMode, boolean reverse) {
		this.sortMode = sortMode;
		this.reverse = reverse;
	}

	/**
	 * Splits the name at its last dot. With no dot, or only a dot at index 0, the whole name is
	 * the base, so ".hidden" has no extension, while "a.tar.gz" gives base "a.tar" and extension
	 * "gz".
	 */
	private EntryNameParts parseName(String name) {
		EntryNameParts np = new EntryNameParts(this);
		int p = name.lastIndexOf(".");
		if (p <= 0) {
			np.baseName = name;
			np.extension = "";
		} else {
			np.baseName = name.substring(0, p);
			np.extension = name.substring(p + 1, name.length());
		}
		return np;
	}

	public final int compare(Object object1, Object object2) {
		final ArchiveEntry file1 = (ArchiveEntry) object1;
		final ArchiveEntry file2 = (ArchiveEntry) object2;
		if (file1 == file2) {
			return 0;
		}
		// The directory rule returns before reverse is applied, so folders stay first in either
		// direction.
		if (file1.isDirectory() && !file2.isDirectory()) {
			return -1000;
		} else if (!file1.isDirectory() && file2.isDirectory()) {
			return 1000;
		}

		int result = 0;
		boolean handled = false;
		// a tie on time or size broken by name is not reversed
		boolean tieByName = false;
		if (sortMode == 0) {
			handled = true;
			result = ArchiveReader.getName(file1.getName()).toLowerCase().compareTo(ArchiveReader.getName(file2.getName()).toLowerCase());
		}

		if (!handled) {
			if (sortMode == 1) {
				handled = true;
				result = Long.compare(file1.getTime(), file2.getTime());
				if (result == 0) {
					tieByName = true;
					result = ArchiveReader.getName(file1.getName()).toLowerCase().compareTo(ArchiveReader.getName(file2.getName()).toLowerCase());
				}
			}
		}

		if (!handled) {
			if (sortMode == 2) {
				handled = true;
				result = Long.compare(file1.getSize(), file2.getSize());
				if (result == 0) {
					tieByName = true;
					result = ArchiveReader.getName(file1.getName()).toLowerCase().compareTo(ArchiveReader.getName(file2.getName()).toLowerCase());
				}
			}
		}

		if (!handled) {
			if (sortMode == 3) {
				handled = true;
				final EntryNameParts np1 = parseName(ArchiveReader.getName(file1.getName()).toLowerCase());
				final EntryNameParts np2 = parseName(ArchiveReader.getName(file2.getName()).toLowerCase());
				// The extension is compared first and the base name second, so "b.png" sorts
				// before "a.xml". This fallback is reversed along with the rest.
				result = np1.extension.compareTo(np2.extension);
				if (result == 0) {
					result = np1.baseName.compareTo(np2.baseName);
				}
			}
		}

		// A sortMode outside 0 to 3 leaves result at 0, so any two files compare equal.
		if (!tieByName && reverse) {
			result = -result;
		}
		return result;
	}
}
