package app.apk;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;

/**
 * Guesses the charset of a file's text, or null when unknown.
 */
final class FileCharsetDetector {

	static String detect(File file) {
		try {
			return UniversalDetector.detectCharset(file);
		} catch (Exception e) {
			return null;
		}
	}
}
