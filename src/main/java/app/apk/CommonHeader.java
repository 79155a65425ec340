package app.apk;

/**
 * A block whose 4 bytes after the block header give the size of the data that follows it.
 */
class CommonHeader extends BlockHeader {
	final byte[] common;

	CommonHeader(BlockHeader h, byte[] common) {
		super(h);
		this.common = common;
	}

	CommonHeader(CommonHeader h) {
		this(h, h.common);
	}

	final long getDataSize() {
		return common[0] & 255L | (common[1] & 255L) << 8 | (common[2] & 255L) << 16 | (common[3] & 255L) << 24;
	}
}
