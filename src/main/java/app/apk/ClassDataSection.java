/*
 * Measures the class-data section: each item's ULEB128 values are decoded only to move the cursor,
 * and the byte span from the section offset is stored with setSize. Nothing is passed to a
 * reference buffer.
 */
package app.apk;

public final class ClassDataSection {
    public static void parse(DexReader reader, ItemOffsets offsets) {
        reader.setPosition(offsets.getOffset(ItemType.TYPE_CLASS_DATA_ITEM));
        reader.alignTo(ItemType.TYPE_CLASS_DATA_ITEM.alignment);
        int count = offsets.getCount(ItemType.TYPE_CLASS_DATA_ITEM);
        for (int i = 0; i != count; ++i) {
            reader.alignTo(ItemType.TYPE_CLASS_DATA_ITEM.alignment);
            // The four counts come first and decide how many encoded fields and methods follow, so
            // they must be read before the loops.
            int staticFieldsSize = reader.readUnsignedLeb128();
            int instanceFieldsSize = reader.readUnsignedLeb128();
            int directMethodsSize = reader.readUnsignedLeb128();
            int virtualMethodsSize = reader.readUnsignedLeb128();
            // Each encoded field is two ULEB128 values and each encoded method three; all of them
            // are discarded.
            for (int j = 0; j < staticFieldsSize; ++j) {
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
            }
            for (int j = 0; j < instanceFieldsSize; ++j) {
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
            }
            for (int j = 0; j < directMethodsSize; ++j) {
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
            }
            for (int j = 0; j < virtualMethodsSize; ++j) {
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
                reader.readUnsignedLeb128();
            }
        }

        offsets.setSize(ItemType.TYPE_CLASS_DATA_ITEM, reader.getPosition() - offsets.getOffset(ItemType.TYPE_CLASS_DATA_ITEM));
    }
}
