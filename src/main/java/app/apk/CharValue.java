/*
 * Holds a decoded char as an encoded value of type VALUE_CHAR.
 */
package app.apk;

public final class CharValue extends EncodedValue {
	public final char value;

	CharValue(char value) {
		super(ValueType.VALUE_CHAR);
		this.value = value;
	}
}
