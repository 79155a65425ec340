package app.apk;

/** Parallel key and value arrays; size counts the pairs in use. */
public final class IntPairTable {
	int[] keys = new int[500], values = new int[500];
	int size;
}
