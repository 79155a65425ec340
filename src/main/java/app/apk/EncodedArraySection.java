/*
 * Walks every encoded array item, each a ULEB128 element count followed by that many encoded
 * values that EncodedValueSkipper steps over, then stores the section's byte span; nothing happens
 * when the offset is zero or less.
 */
package app.apk;

public final class EncodedArraySection {
    public static void parse(DexReader reader, ItemOffsets offsets) {
        int offset = offsets.getOffset(ItemType.TYPE_ENCODED_ARRAY_ITEM);

        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_ENCODED_ARRAY_ITEM.alignment);
            int count = offsets.getCount(ItemType.TYPE_ENCODED_ARRAY_ITEM);
            for (int i = 0; i != count; ++i) {
                reader.alignTo(ItemType.TYPE_ENCODED_ARRAY_ITEM.alignment);
                int size = reader.readUnsignedLeb128();
                for (int j = 0; j != size; ++j) {
                    EncodedValueSkipper.skipValue(reader);
                }
            }

            offsets.setSize(ItemType.TYPE_ENCODED_ARRAY_ITEM, reader.getPosition() - offset);
        }
    }
}
