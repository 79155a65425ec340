/*
 * Block header that tests its leading data bytes against the signatures; isOldFormat has meaning
 * only after isSignature has set it.
 */
package app.apk;

final class MarkHeader extends BlockHeader {
	private boolean oldFormat;

	MarkHeader(BlockHeader h) {
		super(h);
	}

	// "Rar!\x1a\x07\x00", or "RE~^" for the format before RAR 1.5
	boolean isSignature() {
		oldFormat = data[0] == 0x52 && data[1] == 0x45 && data[2] == 0x7e && data[3] == 0x5e;
		return oldFormat || data[0] == 0x52 && data[1] == 0x61 && data[2] == 0x72 && data[3] == 0x21 && data[4] == 0x1a && data[5] == 7 && data[6] == 0;
	}

	boolean isOldFormat() {
		return oldFormat;
	}
}
