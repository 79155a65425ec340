/*
 * Common header built from h through the CommonHeader constructor.
 */
package app.apk;

final class ProtectHeader extends CommonHeader {
	ProtectHeader(CommonHeader h, byte[] data) {
		super(h);
	}
}
