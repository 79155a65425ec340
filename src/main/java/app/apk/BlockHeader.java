/*
 * Reads a RAR block's flags, type and header size straight from its raw bytes, and carries the
 * block's position in the file, which copies made through the copy constructor keep.
 */
package app.apk;

/**
 * The 7 bytes that start every RAR 4 block: CRC, type, flags, header size (little endian).
 */
class BlockHeader {
	final byte[] data;
	private long positionInFile;

	BlockHeader(byte[] data) {
		this.data = data;
	}

	BlockHeader(BlockHeader h) {
		this(h.data);
		// The copy shares the same byte array, not a copy of it, and takes over the position.
		positionInFile = h.positionInFile;
	}

	final int flags() {
		// Flags are bytes 3 and 4, low byte first; for example bytes 0x00 and 0x02 give 0x200,
		// which hasEncryptVersion reports.
		return data[3] & 255 | (data[4] & 255) << 8;
	}

	final HeaderType getHeaderType() {
		return HeaderType.of(data[2]);
	}

	final int getHeaderSize() {
		return data[5] & 255 | (data[6] & 255) << 8;
	}

	final long getPositionInFile() {
		return positionInFile;
	}

	final void setPositionInFile(long position) {
		positionInFile = position;
	}

	final boolean hasEncryptVersion() {
		return (flags() & 0x200) != 0;
	}

	final boolean hasArchiveDataCrc() {
		return (flags() & 2) != 0;
	}

	final boolean hasVolumeNumber() {
		return (flags() & 8) != 0;
	}
}
