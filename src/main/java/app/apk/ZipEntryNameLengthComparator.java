/*
 * Orders zip entries by name length, shortest first; e.g. "a/" (2) sorts before "a/b.txt" (7).
 */
package app.apk;

import java.util.Comparator;
import java.util.zip.ZipEntry;

public final class ZipEntryNameLengthComparator implements Comparator {

	@Override
	public final int compare(Object left,Object right){
		final ZipEntry leftEntry = (ZipEntry)left;
	    final ZipEntry rightEntry = (ZipEntry)right;
	    return (leftEntry.getName()).length()-(rightEntry.getName()).length();
	}
}
