/*
 * Walks dex encoded values. skipValue and skipValues move a DexReader past one value or one
 * encoded annotation. copyValue and copyValues write the same bytes to a ByteSink, replacing
 * string indices and annotation element name indices found in remap.indexMap. Arrays and nested
 * annotations recurse through the same pair of methods, so the reader ends just past the outer
 * value.
 */
package app.apk;

public final class EncodedValueSkipper {

    /**
     * An encoded annotation is a type index, a count, then that many pairs of name index and
     * value; the counts and indices are unsigned LEB128.
     */
    public static void skipValues(DexReader reader) {
        reader.readUnsignedLeb128();
        int size = reader.readUnsignedLeb128();
        for (int i = 0; i != size; i++) {
            reader.readUnsignedLeb128();
            skipValue(reader);
        }
    }

    public static void copyValues(DexReader reader, ByteSink writer, IndexRemap remap) {
        writer.writeUnsignedLeb128(reader.readUnsignedLeb128());
        int size = reader.readUnsignedLeb128();
        writer.writeUnsignedLeb128(size);
        for (int i = 0; i != size; i++) {
            int attributeIndex = reader.readUnsignedLeb128();
            // Indices not found in the map are written unchanged.
            Integer remapped = remap.indexMap.get(attributeIndex);
            if (remapped != null) {
                writer.writeUnsignedLeb128(remapped);
            } else {
                writer.writeUnsignedLeb128(attributeIndex);
            }
            copyValue(reader, writer, remap);
        }
    }

    public static void skipValue(DexReader reader) {
        Byte tag = reader.readByte();
        // low 5 bits hold the value type, high 3 bits the value size minus one
        byte type = (byte)(tag & 0x1f);
        // Masking with 0xff stops sign extension: tag 0x97 as a byte is -105, which shifts to -4,
        // while 0x97 >> 5 gives 4.
        byte arg = (byte)((tag & 0xff) >> 5);
        switch (ValueType.of(type)) {
            case VALUE_BYTE:
                reader.skip(1);
                break;
            case VALUE_SHORT:
            case VALUE_CHAR:
            case VALUE_INT:
            case VALUE_LONG:
            case VALUE_FLOAT:
            case VALUE_DOUBLE:
            case VALUE_STRING:
            case VALUE_TYPE:
            case VALUE_FIELD:
            case VALUE_METHOD:
            case VALUE_ENUM:
            case VALUE_METHOD_TYPE:
            case VALUE_METHOD_HANDLE:
                // These payloads take arg + 1 bytes; e.g. arg 3 means four bytes. Types not listed
                // read only the tag.
                reader.skip(arg + 1);
                break;
            case VALUE_ARRAY:
                int size = reader.readUnsignedLeb128();
                for (int i = 0; i != size; i++) {
                    skipValue(reader);
                }
                break;
            case VALUE_ANNOTATION:
                skipValues(reader);
                break;
        }
    }

    static void copyValue(DexReader reader, ByteSink writer, IndexRemap remap) {
        Byte tag = reader.readByte();
        byte type = (byte)(tag & 0x1f);
        byte arg = (byte)((tag & 0xff) >> 5);
        // A string's tag is written with its new index, whose length may differ.
        if (type != 0x17)
            writer.writeByte(tag);
        switch (ValueType.of(type)) {
            case VALUE_BYTE:
                writer.writeByte(reader.readByte());
                break;
            case VALUE_SHORT:
            case VALUE_CHAR:
            case VALUE_INT:
            case VALUE_LONG:
            case VALUE_FLOAT:
            case VALUE_DOUBLE:
            case VALUE_TYPE:
            case VALUE_FIELD:
            case VALUE_METHOD:
            case VALUE_ENUM:
            case VALUE_METHOD_TYPE:
            case VALUE_METHOD_HANDLE:
                // These payloads are copied verbatim; only string indices are remapped.
                writer.write(reader.readByteArray(arg + 1));
                break;
            case VALUE_STRING:
                long value = IndexCodec.decode(reader.readByteArray(arg + 1));
                int stringIdx = (int)value;
                Integer newStringIdx = remap.indexMap.get(stringIdx);
                // The new tag holds the encoded length minus one in its high bits; e.g. a two-byte
                // index gives (1 << 5) | 0x17 = 0x37.
                byte[] bytes = IndexCodec.encode(newStringIdx != null ? newStringIdx : stringIdx);
                writer.writeByte((byte)((bytes.length - 1) << 5 | type));
                writer.write(bytes);
                break;
            case VALUE_ARRAY:
                int size = reader.readUnsignedLeb128();
                writer.writeUnsignedLeb128(size);
                for (int i = 0; i != size; i++) {
                    copyValue(reader, writer, remap);
                }
                break;
            case VALUE_ANNOTATION:
                copyValues(reader, writer, remap);
                break;
        }
    }
}
