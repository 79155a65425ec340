package app.apk;

/**
 * Writes into a byte array of the final file size.
 */
public final class DexOutput {
	private final byte[] data;
	private int pos;

	public DexOutput(byte[] data) {
		this.data = data;
	}

	public void write(byte[] bytes, int off, int len) {
		System.arraycopy(bytes, off, data, pos, len);
		pos += len;
	}
}
