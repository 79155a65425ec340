package app.apk;

/** The value types of dex encoded values, by the low 5 bits of the tag byte. */
public enum ValueType {
    VALUE_BYTE(0x00), VALUE_SHORT(0x02), VALUE_CHAR(0x03), VALUE_INT(0x04), VALUE_LONG(0x06),
    VALUE_FLOAT(0x10), VALUE_DOUBLE(0x11), VALUE_METHOD_TYPE(0x15), VALUE_METHOD_HANDLE(0x16),
    VALUE_STRING(0x17), VALUE_TYPE(0x18), VALUE_FIELD(0x19), VALUE_METHOD(0x1a), VALUE_ENUM(0x1b),
    VALUE_ARRAY(0x1c), VALUE_ANNOTATION(0x1d), VALUE_NULL(0x1e), VALUE_BOOLEAN(0x1f);

    private final int code;

    ValueType(int code) {
        this.code = code;
    }

    public static ValueType of(byte code) {
        for (ValueType t : values())
            if (t.code == code)
                return t;
        return null;
    }
}
