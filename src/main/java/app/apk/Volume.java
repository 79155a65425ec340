package app.apk;

import java.io.IOException;

/**
 * The file a RarArchive reads its blocks from. read fills up to length bytes and returns how many
 * it got, 0 at the end.
 */
interface Volume {
	long getPosition() throws IOException;

	void setPosition(long position) throws IOException;

	int read(byte[] buffer, int offset, int length) throws IOException;

	void close();

	default int read(byte[] buffer, int length) throws IOException {
		return read(buffer, 0, length);
	}
}
