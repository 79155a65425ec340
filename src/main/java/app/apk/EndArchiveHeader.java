/*
 * Makes a block header from one already read, through BlockHeader's own constructor.
 */
package app.apk;

final class EndArchiveHeader extends BlockHeader {
	EndArchiveHeader(BlockHeader h, byte[] data) {
		super(h);
	}
}
