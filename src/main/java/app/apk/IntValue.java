/*
 * Encoded dex value that holds a 32-bit int, tagged VALUE_INT.
 */
package app.apk;

public final class IntValue extends EncodedValue {
	public final int value;

	IntValue(int value) {
		super(ValueType.VALUE_INT);
		this.value = value;
	}
}
