/*
 * A sub-block header made as a copy of the given one.
 */
package app.apk;

final class EaHeader extends SubBlockHeader {
	EaHeader(SubBlockHeader h, byte[] data) {
		super(h);
	}
}
