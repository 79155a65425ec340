/*
 * A sub-block header built by copying another one, sub-type included.
 */
package app.apk;

final class UnixOwnerHeader extends SubBlockHeader {
	UnixOwnerHeader(SubBlockHeader h, byte[] data) {
		super(h);
	}
}
