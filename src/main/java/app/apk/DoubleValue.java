/*
 * A double constant, kept with the VALUE_DOUBLE type.
 */
package app.apk;

public final class DoubleValue extends EncodedValue {
	public final double value;

	DoubleValue(double value) {
		super(ValueType.VALUE_DOUBLE);
		this.value = value;
	}
}
