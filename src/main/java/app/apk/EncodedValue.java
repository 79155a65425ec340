/*
 * Converts dexlib2 encoded values into this model. The byte, short, char, int, long, float,
 * double, string and boolean kinds each get a subclass holding the value, and every other kind
 * becomes a bare EncodedValue that records only its type.
 */
package app.apk;

import org.jf.dexlib2.iface.value.BooleanEncodedValue;
import org.jf.dexlib2.iface.value.ByteEncodedValue;
import org.jf.dexlib2.iface.value.CharEncodedValue;
import org.jf.dexlib2.iface.value.DoubleEncodedValue;
import org.jf.dexlib2.iface.value.FloatEncodedValue;
import org.jf.dexlib2.iface.value.IntEncodedValue;
import org.jf.dexlib2.iface.value.LongEncodedValue;
import org.jf.dexlib2.iface.value.ShortEncodedValue;
import org.jf.dexlib2.iface.value.StringEncodedValue;

/**
 * A constant such as a static field's initial value. Kinds without a class of their own keep only
 * their type.
 */
public class EncodedValue {
	private final ValueType type;

	EncodedValue(ValueType type) {
		this.type = type;
	}

	public ValueType getType() {
		return type;
	}

	/**
	 * Dispatches on dexlib2's int value-type constant and casts to the matching value interface;
	 * each cast follows the kind that the value itself reports.
	 */
	public static EncodedValue of(org.jf.dexlib2.iface.value.EncodedValue value) {
		switch (value.getValueType()) {
		case org.jf.dexlib2.ValueType.BYTE:
			return new ByteValue(((ByteEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.SHORT:
			return new ShortValue(((ShortEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.CHAR:
			return new CharValue(((CharEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.INT:
			return new IntValue(((IntEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.LONG:
			return new LongValue(((LongEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.FLOAT:
			return new FloatValue(((FloatEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.DOUBLE:
			return new DoubleValue(((DoubleEncodedValue) value).getValue());
		case org.jf.dexlib2.ValueType.STRING:
			return new StringValue(StringRef.of(null, ((StringEncodedValue) value).getValue()));
		case org.jf.dexlib2.ValueType.BOOLEAN:
			return new BooleanValue(((BooleanEncodedValue) value).getValue());
		}
		// Any other kind, such as an array, annotation, type or null, is narrowed to a byte for
		// ValueType.of, and dexlib2's value-type codes fit in a byte.
		return new EncodedValue(ValueType.of((byte) value.getValueType()));
	}
}
