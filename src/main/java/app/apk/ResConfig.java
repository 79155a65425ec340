/*
 * Turns the fields of a resource configuration into the folder qualifier string, built once in the
 * constructor and returned by toString. Qualifiers are appended in a fixed order, each with a
 * leading dash. A field left at zero, or matching no listed value, adds nothing; only density
 * falls back to a numeric form.
 */
package app.apk;

/**
 * A type's configuration as resource folder qualifiers ("-zh-rCN-hdpi-v21"), "" for the default.
 */
final class ResConfig {

	private final StringBuilder b = new StringBuilder();

	ResConfig(short mcc, short mnc, char[] lang, char[] region, byte orientation, byte touchscreen,
			int density, byte keyboard, byte navigation, byte inputFlags, short screenWidth,
			short screenHeight, short sdkVersion, byte screenLayout, byte uiMode,
			short smallestScreenWidthDp, short screenWidthDp, short screenHeightDp,
			char[] localeScript, char[] localeVariant, boolean incomplete) {
		// Zero means the field is unset, so mcc 310 gives "-mcc310" while 0 adds nothing; an mnc
		// of -1 is written as "mnc00".
		if (mcc != 0)
			add("mcc" + mcc);
		if (mnc != 0)
			add(mnc == -1 ? "mnc00" : "mnc" + mnc);
		String l = text(lang), r = text(region), s = text(localeScript), v = text(localeVariant);
		// A script or variant forces the "b+" form, so lang "sr" with script "Latn" gives
		// "-b+sr+Latn"; otherwise "zh" and "CN" give "-zh-rCN".
		if (s.length() != 0 || v.length() != 0) {
			add("b+" + l + (s.length() != 0 ? "+" + s : "") + (r.length() != 0 ? "+" + r : "")
					+ (v.length() != 0 ? "+" + v : ""));
		} else if (l.length() != 0) {
			add(l);
			if (r.length() != 0)
				add("r" + r);
		}
		add(screenLayout & 0xC0, 0x40, "ldltr", 0x80, "ldrtl");
		if (smallestScreenWidthDp != 0)
			add("sw" + smallestScreenWidthDp + "dp");
		if (screenWidthDp != 0)
			add("w" + screenWidthDp + "dp");
		if (screenHeightDp != 0)
			add("h" + screenHeightDp + "dp");
		add(screenLayout & 0x0F, 1, "small", 2, "normal", 3, "large", 4, "xlarge");
		add(screenLayout & 0x30, 0x10, "notlong", 0x20, "long");
		add(orientation, 1, "port", 2, "land", 3, "square");
		add(uiMode & 0x0F, 2, "desk", 3, "car", 4, "television", 5, "appliance", 6, "watch", 7, "vrheadset");
		add(uiMode & 0x30, 0x10, "notnight", 0x20, "night");
		// The pair-table add returns true when density has no name, so 420 falls through to
		// "-420dpi", 240 gives "-hdpi" and 0 adds nothing.
		if (density != 0 && add(density, 120, "ldpi", 160, "mdpi", 213, "tvdpi", 240, "hdpi", 320, "xhdpi",
				480, "xxhdpi", 640, "xxxhdpi", 0xFFFE, "anydpi", 0xFFFF, "nodpi"))
			add(density + "dpi");
		add(touchscreen, 1, "notouch", 2, "stylus", 3, "finger");
		add(inputFlags & 0x03, 1, "keysexposed", 2, "keyshidden", 3, "keyssoft");
		add(keyboard, 1, "nokeys", 2, "qwerty", 3, "12key");
		add(inputFlags & 0x0C, 4, "navexposed", 8, "navhidden");
		add(navigation, 1, "nonav", 2, "dpad", 3, "trackball", 4, "wheel");
		// Masking with 0xFFFF prints both sizes unsigned.
		if (screenWidth != 0 && screenHeight != 0)
			add((screenWidth & 0xFFFF) + "x" + (screenHeight & 0xFFFF));
		if (sdkVersion != 0)
			add("v" + sdkVersion);
		if (incomplete)
			add("[incomplete]");
	}

	/**
	 * NUL chars are skipped, so a null or zero-padded array yields only its letters.
	 */
	private static String text(char[] chars) {
		StringBuilder t = new StringBuilder();
		if (chars != null)
			for (char c : chars)
				if (c != 0)
					t.append(c);
		return t.toString();
	}

	private void add(String qualifier) {
		b.append('-').append(qualifier);
	}

	// Adds the name paired with value; true when value has no name.
	private boolean add(int value, Object... pairs) {
		// Pairs are scanned in order and the first matching value wins; a value with no match
		// appends nothing.
		for (int i = 0; i < pairs.length; i += 2)
			if ((Integer) pairs[i] == value) {
				add((String) pairs[i + 1]);
				return false;
			}
		return true;
	}

	@Override
	public String toString() {
		return b.toString();
	}
}
