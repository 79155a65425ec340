/*
 * Sub-block header built from h through the SubBlockHeader constructor.
 */
package app.apk;

final class MacHeader extends SubBlockHeader {
	MacHeader(SubBlockHeader h, byte[] data) {
		super(h);
	}
}
