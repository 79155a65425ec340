package app.apk;

import java.util.HashMap;
import java.util.Map;

/** Old string index to new string index, after the strings are re-sorted. */
public final class IndexRemap {
	final Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
}
