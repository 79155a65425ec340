/*
 * Archive failure, named by a RarError constant or wrapping a cause.
 */
package app.apk;

public final class ArchiveException extends Exception {
	ArchiveException(RarError error) {
		super(error.name());
	}

	ArchiveException(Exception cause) {
		super(cause);
	}
}
