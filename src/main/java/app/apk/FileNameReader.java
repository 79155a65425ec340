package app.apk;

import java.io.ByteArrayOutputStream;

import util.CharsetDetector;

/**
 * Gathers the names an archive stores without a charset and guesses, from all of them at once,
 * the charset they were written in.
 */
final class FileNameReader {
	private final ByteArrayOutputStream names = new ByteArrayOutputStream();
	private String result;

	void add(byte[] name) {
		names.write(name, 0, name.length);
		names.write('\n');
	}

	void finish() {
		result = CharsetDetector.detectCharset(names.toByteArray(), names.size());
	}

	String getResult() {
		return result != null ? result : "UTF-8";
	}
}
