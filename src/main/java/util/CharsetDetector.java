package util;

import java.nio.charset.Charset;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * FileOpenTask's call form over juniversalchardet. null (read as UTF-8) when unsure, for plain
 * ASCII, or for a charset this runtime lacks.
 */
public final class CharsetDetector {
	public static String detectCharset(byte[] data, int length) {
		UniversalDetector detector = new UniversalDetector(null);
		detector.handleData(data, 0, length);
		detector.dataEnd();
		String name = detector.getDetectedCharset();
		return name == null || name.equals("US-ASCII") || !Charset.isSupported(name) ? null : name;
	}
}
