/*
 * A dex encoded value of type VALUE_STRING that holds a StringRef.
 */
package app.apk;

public final class StringValue extends EncodedValue {
	public final StringRef value;

	StringValue(StringRef value) {
		super(ValueType.VALUE_STRING);
		this.value = value;
	}
}
