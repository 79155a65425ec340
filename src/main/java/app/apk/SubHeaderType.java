/*
 * Maps sub-block type codes to constants; of searches linearly and returns null for an unknown
 * code.
 */
package app.apk;

enum SubHeaderType {
	EA_HEAD(0x100), UO_HEAD(0x101), MAC_HEAD(0x102), BEEA_HEAD(0x103), NTACL_HEAD(0x104), STREAM_HEAD(0x105);

	private final int code;

	SubHeaderType(int code) {
		this.code = code;
	}

	static SubHeaderType of(int code) {
		for (SubHeaderType t : values())
			if (t.code == code)
				return t;
		return null;
	}
}
