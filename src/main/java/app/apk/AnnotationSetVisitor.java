/*
 * Measures the dex annotation-set section. For each set it reads a 4-byte count followed by that
 * many 4-byte annotation offsets. It passes each slot's own position and the offset it holds to
 * indexBuffer.addIfAbove, then records the section size as the bytes consumed.
 */
package app.apk;

public final class AnnotationSetVisitor {

    public static void visit(DexReader reader, ItemOffsets layout, IndexBuffer indexBuffer) {
        int offset = layout.getOffset(ItemType.TYPE_ANNOTATION_SET_ITEM);
        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_ANNOTATION_SET_ITEM.alignment);
            int count = layout.getCount(ItemType.TYPE_ANNOTATION_SET_ITEM);
            for (int i = 0; i != count; i++) {
                reader.alignTo(ItemType.TYPE_ANNOTATION_SET_ITEM.alignment);
                int size = reader.readInt();
                for (int j = 0; j != size; j++) {
                    int entryOffset = reader.getPosition();
                    int annotationOffset = reader.readInt();
                    // The slot position is taken before readInt advances past it.
                    indexBuffer.addIfAbove(entryOffset, annotationOffset);
                }
            }
            layout.setSize(ItemType.TYPE_ANNOTATION_SET_ITEM, reader.getPosition() - offset);
        }
    }
}
