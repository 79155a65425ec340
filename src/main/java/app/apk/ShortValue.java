/*
 * A dex encoded value of type VALUE_SHORT holding one 16-bit number.
 */
package app.apk;

public final class ShortValue extends EncodedValue {
	public final short value;

	ShortValue(short value) {
		super(ValueType.VALUE_SHORT);
		this.value = value;
	}
}
