/*
 * Collects every written character range into the given builder; flush and close do nothing, so
 * the builder stays usable after closing.
 */
package app.apk;

import java.io.Writer;

/**
 * A Writer that appends to a StringBuilder.
 */
public final class StringSink extends Writer {
	final StringBuilder text;

	public StringSink(StringBuilder text) {
		this.text = text;
	}

	@Override
	public void write(char[] buf, int off, int len) {
		text.append(buf, off, len);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
