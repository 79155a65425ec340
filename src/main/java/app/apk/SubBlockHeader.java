/*
 * A common header plus a 16-bit sub-type read from the first two data bytes.
 */
package app.apk;

class SubBlockHeader extends CommonHeader {
	private final int subType;

	SubBlockHeader(CommonHeader h, byte[] data) {
		super(h);
		// Little-endian: bytes 0x05 then 0x01 give 0x105, which getSubType maps to STREAM_HEAD.
		subType = data[0] & 255 | (data[1] & 255) << 8;
	}

	SubBlockHeader(SubBlockHeader h) {
		super(h);
		subType = h.subType;
	}

	final SubHeaderType getSubType() {
		return SubHeaderType.of(subType);
	}
}
