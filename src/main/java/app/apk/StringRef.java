/*
 * Wraps one string for dex values; of builds a new wrapper on each call.
 */
package app.apk;

public final class StringRef {
	private final String value;

	private StringRef(String value) {
		this.value = value;
	}

	public static StringRef of(DexPool pool, String value) {
		return new StringRef(value);
	}

	public String getString() {
		return value;
	}
}
