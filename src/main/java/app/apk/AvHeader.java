/*
 * Builds a block header from an existing one, taking over its bytes and file position.
 */
package app.apk;

final class AvHeader extends BlockHeader {
	AvHeader(BlockHeader h, byte[] data) {
		super(h);
	}
}
