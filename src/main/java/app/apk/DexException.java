package app.apk;

/** A dex that cannot be read or rewritten. */
public final class DexException extends RuntimeException {

	DexException(String message, Throwable cause) {
		super(message, cause);
	}

	public static RuntimeException wrap(Exception cause, String message) {
		return new DexException(message, cause);
	}
}
