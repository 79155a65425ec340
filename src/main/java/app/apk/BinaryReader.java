package app.apk;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian reader that counts the bytes it has consumed, so positions inside the stream can be
 * kept (readPackedInt) and chunks skipped to their end.
 */
public final class BinaryReader {

	private final DataInputStream in;
	private int position;

	public BinaryReader(InputStream stream) {
		in = new DataInputStream(stream);
	}

	public final int position() {
		return position;
	}

	public final byte readByte() throws IOException {
		position++;
		return in.readByte();
	}

	public final int readUnsignedShort() throws IOException {
		int low = in.readUnsignedByte();
		int high = in.readUnsignedByte();
		position += 2;
		return low | high << 8;
	}

	public final short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	public final int readInt() throws IOException {
		return readUnsignedShort() | readUnsignedShort() << 16;
	}

	public final int[] readInts(int count) throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = readInt();
		return values;
	}

	public final void readFully(byte[] buffer) throws IOException {
		in.readFully(buffer);
		position += buffer.length;
	}

	public final int read(byte[] buffer) throws IOException {
		int n = in.read(buffer);
		if (n > 0)
			position += n;
		return n;
	}

	public final void skipBytes(int count) throws IOException {
		while (count > 0) {
			int n = in.skipBytes(count);
			if (n <= 0)
				throw new EOFException();
			position += n;
			count -= n;
		}
	}

	/**
	 * Skips the type and header size (4 bytes) of the chunk that starts offset bytes ahead, leaving
	 * the reader on its size field.
	 */
	public final void seek(int offset) throws IOException {
		skipBytes(offset + 4);
	}

	/**
	 * Reads nothing: the position of the next value, which ResourceTable.putInt later writes to.
	 */
	public final int readPackedInt() {
		return position;
	}

	// Res_value.size
	public final void skipHeader() throws IOException {
		skipBytes(2);
	}

	// Res_value.res0
	public final void skipMeta() throws IOException {
		skipBytes(1);
	}

	public final void close() throws IOException {
		in.close();
	}
}
