/*
 * Converts a raw list into a String array of the same size.
 */
package app.apk;

import java.util.List;

final class LsTokenizer {

	static String[] toArray(List list) {
		return (String[]) list.toArray(new String[list.size()]);
	}
}
