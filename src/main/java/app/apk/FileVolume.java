/*
 * Read-only Volume over a RandomAccessFile whose position is the file pointer. read loops until
 * length bytes arrive, returning fewer only at end of file, and close ignores IOException.
 */
package app.apk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class FileVolume implements Volume {
	private final RandomAccessFile file;

	FileVolume(File f) throws FileNotFoundException {
		file = new RandomAccessFile(f, "r");
	}

	public long getPosition() throws IOException {
		return file.getFilePointer();
	}

	public void setPosition(long position) throws IOException {
		file.seek(position);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int n = 0, r;
		while (n < length && (r = file.read(buffer, offset + n, length - n)) > 0)
			n += r;
		return n;
	}

	public void close() {
		try {
			file.close();
		} catch (IOException e) {
		}
	}
}
