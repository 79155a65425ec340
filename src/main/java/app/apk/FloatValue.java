/*
 * Float constant tagged ValueType.VALUE_FLOAT within the EncodedValue types.
 */
package app.apk;

public final class FloatValue extends EncodedValue {
	public final float value;

	FloatValue(float value) {
		super(ValueType.VALUE_FLOAT);
		this.value = value;
	}
}
