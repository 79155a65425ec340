/*
 * Reads each 8-byte field id, passing the position and value of the word after its first four
 * bytes to refBuffer, then stores the section's byte size.
 */
package app.apk;

public final class FieldIdSection {
    public static void parse(DexReader reader, ItemOffsets offsets, IndexBuffer refBuffer) {
        int offset = offsets.getOffset(ItemType.TYPE_FIELD_ID_ITEM);

        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_FIELD_ID_ITEM.alignment);
            int count = offsets.getCount(ItemType.TYPE_FIELD_ID_ITEM);
            for (int i = 0; i != count; ++i) {
                reader.skip(4);
                refBuffer.add(reader.getPosition(), reader.readInt());
            }

            offsets.setSize(ItemType.TYPE_FIELD_ID_ITEM, reader.getPosition() - offset);
        }
    }
}
