/*
 * Reads every class definition, passing the position and value of its five trailing words to
 * refBuffer, then records the section's byte size.
 */
package app.apk;

public final class ClassDefSection {
    public static void parse(DexReader reader, ItemOffsets offsets, IndexBuffer refBuffer) {
        int offset = offsets.getOffset(ItemType.TYPE_CLASS_DEF_ITEM);

        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_CLASS_DEF_ITEM.alignment);
            int count = offsets.getCount(ItemType.TYPE_CLASS_DEF_ITEM);
            for (int i = 0; i != count; ++i) {
                // Steps over the first three words; together with the five reads each item spans
                // 32 bytes.
                reader.skip(12);
                refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                refBuffer.add(reader.getPosition(), reader.readInt());
                refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
            }
        }

        offsets.setSize(ItemType.TYPE_CLASS_DEF_ITEM, reader.getPosition() - offset);
    }
}
