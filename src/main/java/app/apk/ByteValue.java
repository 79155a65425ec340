/*
 * Holds a decoded byte as an encoded value of type VALUE_BYTE.
 */
package app.apk;

public final class ByteValue extends EncodedValue {
	public final byte value;

	ByteValue(byte value) {
		super(ValueType.VALUE_BYTE);
		this.value = value;
	}
}
