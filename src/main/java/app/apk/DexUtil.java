package app.apk;

public final class DexUtil {
	/** The little-endian ushort at offset. */
	public static int readUShort(byte[] data, int offset) {
		return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
	}
}
