/*
 * Encoded dex value that holds a 64-bit long, tagged VALUE_LONG.
 */
package app.apk;

public final class LongValue extends EncodedValue {
	public final long value;

	LongValue(long value) {
		super(ValueType.VALUE_LONG);
		this.value = value;
	}
}
