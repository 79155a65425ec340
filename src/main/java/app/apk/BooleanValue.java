/*
 * Holds a decoded boolean as an encoded value of type VALUE_BOOLEAN.
 */
package app.apk;

public final class BooleanValue extends EncodedValue {
	public final boolean value;

	BooleanValue(boolean value) {
		super(ValueType.VALUE_BOOLEAN);
		this.value = value;
	}
}
