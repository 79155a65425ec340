package app.apk;

import java.io.EOFException;
import java.io.IOException;

/**
 * The 8-byte header of a resource chunk, with the position it starts at; null at the end of data.
 */
final class ChunkHeader {

	final int start;
	final int type;
	final int headerSize;
	final int size;

	private ChunkHeader(int start, int type, int headerSize, int size) {
		this.start = start;
		this.type = type;
		this.headerSize = headerSize;
		this.size = size;
	}

	static ChunkHeader read(BinaryReader in) throws IOException {
		int start = in.position();
		try {
			return new ChunkHeader(start, in.readUnsignedShort(), in.readUnsignedShort(), in.readInt());
		} catch (EOFException e) {
			return null;
		}
	}
}
