/*
 * Block header that reports encryption when bit 0x80 of its flags is set.
 */
package app.apk;

final class MainHeader extends BlockHeader {
	MainHeader(BlockHeader h, byte[] data) {
		super(h);
	}

	boolean isEncrypted() {
		return (flags() & 0x80) != 0;
	}
}
