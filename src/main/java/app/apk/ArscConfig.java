/*
 * Parses one configuration block of a resource-table type chunk from a BinaryReader, then the
 * entries that follow it. The constructor reads the header counts and decodes a config whose
 * optional fields depend on its declared size. It turns those fields into a qualifier path through
 * ResConfig, then builds one ArscResource for each present entry, passing itself as parent.
 * buildPath joins the parent ArscType's path with this config's path.
 */
package app.apk;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public final class ArscConfig {

	private String path;
	ArscType root;

	private List entries = new ArrayList();

	public ArscConfig(BinaryReader in, ArscType root) throws IOException {
		this.root = root;
		in.skipBytes(4);
		// Number of entry offsets that follow the config; each offset is read but only compared
		// with -1.
		int typeSpecIDCount = in.readInt();
		in.skipBytes(4);
		int configSize = in.readInt();
		if (configSize < 28) {
			throw new IOException("Config size < 28");
		}
		// bytes of the config read so far, size field included
		int parsed = 28;
		short mcc = in.readShort();
		short mnc = in.readShort();
		char[] twoLetters = decodeChars(in.readByte(), in.readByte(), 'a');
		char[] twoDigits = decodeChars(in.readByte(), in.readByte(), '0');
		byte orientation = in.readByte();
		byte touchScreen = in.readByte();
		int density = in.readUnsignedShort();
		byte keyboard = in.readByte();
		byte navigation = in.readByte();
		byte inputFlags = in.readByte();
		in.skipBytes(1); // reserved
		short screenWidth = in.readShort();
		short screenHeight = in.readShort();
		short sdkVersion = in.readShort();
		in.skipBytes(2);

		byte screenLayout = 0;
		byte uiMode = 0;
		short smallesScreenWidthDp = 0;

		// Field groups are read only when the declared size covers them: 32 bytes adds layout, ui
		// mode and smallest width, 36 adds the dp sizes, and 48 adds script and variant. parsed
		// records how far reading got.
		if (configSize >= 32) {
			screenLayout = in.readByte();
			uiMode = in.readByte();
			smallesScreenWidthDp = in.readShort();
			parsed = 32;
		}

		short screenWidthDp = 0;
		short screenHeightDp = 0;

		if (configSize >= 36) {
			screenWidthDp = in.readShort();
			screenHeightDp = in.readShort();
			parsed = 36;
		}

		char[] localScript = null;
		char[] variant = null;

		if (configSize >= 48) {
			localScript = readString(in, 4).toCharArray();
			variant = readString(in, 8).toCharArray();
			parsed = 48;
		}

		byte[] extraConfigBytes = null;
		// Bytes beyond the 48 known ones are read only to test whether any is nonzero, which sets
		// incomplete. For a 52-byte config, 4 extra bytes are read and parsed becomes 52.
		int extraConfigSize = configSize - 48;
		boolean incomplete = false;

		if (extraConfigSize > 0) {
			extraConfigBytes = new byte[extraConfigSize];
			parsed += extraConfigSize;
			in.readFully(extraConfigBytes);
			if (!new BigInteger(1, extraConfigBytes).equals(BigInteger.ZERO)) {
				incomplete = true;
			}
		}

		// Skips what a short config declares but the groups above did not read, so the reader ends
		// at the offset table. For example, a 40-byte config stops at 36 and skips 4.
		if (configSize - parsed > 0) {
			in.skipBytes(configSize - parsed);
		}

		path = new ResConfig(mcc, mnc, twoLetters, twoDigits,
				orientation, touchScreen, density, keyboard, navigation,
				inputFlags, screenWidth, screenHeight, sdkVersion, screenLayout,
				uiMode, smallesScreenWidthDp, screenWidthDp, screenHeightDp,
				localScript, variant, incomplete).toString();
		// A leading dash from ResConfig's string is dropped, so the path holds just the
		// qualifiers.
		if (path.startsWith("-")) {
			path = path.substring(1);
		}

		// Offsets are not used to seek. Entries are parsed in stream order, one for each offset
		// other than -1, which marks an absent entry.
		int entriesStart[] = in.readInts(typeSpecIDCount);

		for (int i = 0; i < entriesStart.length; i++) {
			if (entriesStart[i] == -1) {
				continue;
			}
			ArscResource entry = new ArscResource(in, this);
			entries.add(entry);
		}
	}

	/**
	 * Reads a fixed-width field of count bytes, ending the text at the first zero byte and
	 * skipping the rest so the reader stays aligned. For count 8 and the bytes "US\0...", three
	 * bytes are read and five are skipped.
	 */
	private static String readString(BinaryReader in, int count)
			throws IOException {
		int left = count;
		StringBuilder b = new StringBuilder(16);
		while (left-- != 0) {
			byte c = in.readByte();
			if (c == 0)
				break;
			b.append((char) c);
		}

		in.skipBytes(left);
		return b.toString();
	}

	// a set high bit marks three 5-bit letters packed into the two bytes
	private static char[] decodeChars(byte a, byte b, char base) {
		boolean twoChars = ((a >> 7) & 1) == 1;
		if (twoChars) {
			return new char[] { (char) ((b & 0x1F) + base),
					(char) (((a & 3) << 3) + ((b & 0xE0) >> 5) + base),
					(char) (((a & 0x7C) >> 2) + base) };
		} else {
			// Without the flag the two bytes are used as they are, and base is ignored.
			return new char[] { (char) a, (char) b };
		}
	}

	public final int size() {
		return entries.size();
	}

	public final ArscResource getEntry(int i) {
		return (ArscResource) entries.get(i);
	}

	public final String getPath() {
		return path;
	}

	/**
	 * The result is the parent type's path, a slash, and this config's qualifiers.
	 */
	public final StringBuffer buildPath() {
		return root.buildPath().append("/").append(path);
	}

}
