package app.apk;

import java.io.EOFException;
import java.io.IOException;

/**
 * The 8-byte header of a resource chunk, with the position it starts at; null at the end of data.
 */
final class ChunkHeader {

	final int start;
	final int type;
	final int size;

	private ChunkHeader(int start, int type, int size) {
		this.start = start;
		this.type = type;
		this.size = size;
	}

	static ChunkHeader read(BinaryReader in) throws IOException {
		int start = in.position();
		try {
			int type = in.readUnsignedShort();
			in.skipBytes(2); // header size
			return new ChunkHeader(start, type, in.readInt());
		} catch (EOFException e) {
			return null;
		}
	}
}
