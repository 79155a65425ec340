package app.apk;

/** The little-endian payload of a dex encoded value. */
public final class IndexCodec {

	public static long decode(byte[] bytes) {
		long value = 0;
		for (int i = bytes.length - 1; i >= 0; i--)
			value = value << 8 | (bytes[i] & 0xff);
		return value;
	}

	/** As few bytes as the value needs, at least one. */
	public static byte[] encode(int value) {
		int n = 1;
		while (n < 4 && value >>> (8 * n) != 0)
			n++;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++)
			bytes[i] = (byte) (value >>> (8 * i));
		return bytes;
	}
}
