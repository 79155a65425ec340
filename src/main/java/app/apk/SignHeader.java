/*
 * Builds a block header through BlockHeader's copy constructor from an existing one.
 */
package app.apk;

final class SignHeader extends BlockHeader {
	SignHeader(BlockHeader h, byte[] data) {
		super(h);
	}
}
