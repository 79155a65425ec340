/*
 * Builds a block header from an existing one, taking over its bytes and file position.
 */
package app.apk;

final class CommHeader extends BlockHeader {
	CommHeader(BlockHeader h, byte[] data) {
		super(h);
	}
}
