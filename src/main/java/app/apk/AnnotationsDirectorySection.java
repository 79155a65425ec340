/*
 * Walks every annotations directory item, passing the position and value of each offset word to
 * refBuffer, then stores the section's byte span in offsets. Each item holds a class-annotations
 * offset and three counts, followed by field, method and parameter entries of an index and an
 * offset each.
 */
package app.apk;

public final class AnnotationsDirectorySection {
    public static void parse(DexReader reader, ItemOffsets offsets, IndexBuffer refBuffer) {
        int offset = offsets.getOffset(ItemType.TYPE_ANNOTATIONS_DIRECTORY_ITEM);

        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_ANNOTATIONS_DIRECTORY_ITEM.alignment);
            int count = offsets.getCount(ItemType.TYPE_ANNOTATIONS_DIRECTORY_ITEM);
            for (int i = 0; i != count; ++i) {
                reader.alignTo(ItemType.TYPE_ANNOTATIONS_DIRECTORY_ITEM.alignment);
                // getPosition is evaluated before readInt, so the recorded position is that of the
                // offset word itself.
                refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                int fieldsSize = reader.readInt();
                int methodsSize = reader.readInt();
                int parametersSize = reader.readInt();
                for (int j = 0; j != fieldsSize; ++j) {
                    // Steps over the 4-byte index in front of each offset; the method and
                    // parameter loops do the same.
                    reader.skip(4);
                    refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                }
                for (int j = 0; j != methodsSize; ++j) {
                    reader.skip(4);
                    refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                }
                for (int j = 0; j != parametersSize; ++j) {
                    reader.skip(4);
                    refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                }
            }

            offsets.setSize(ItemType.TYPE_ANNOTATIONS_DIRECTORY_ITEM, reader.getPosition() - offset);
        }
    }
}
