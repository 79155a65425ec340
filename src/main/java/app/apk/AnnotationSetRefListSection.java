/*
 * Walks the annotation-set ref lists located through the map, handing the position and value of
 * each uint offset in them to refBuffer; nothing happens when the section offset is zero or less.
 */
package app.apk;

public final class AnnotationSetRefListSection {
    public static void parse(DexReader reader, ItemOffsets offsets, IndexBuffer refBuffer) {
        int offset = offsets.getOffset(ItemType.TYPE_ANNOTATION_SET_REF_LIST);

        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_ANNOTATION_SET_REF_LIST.alignment);
            int count = offsets.getCount(ItemType.TYPE_ANNOTATION_SET_REF_LIST);
            for (int i = 0; i != count; ++i) {
                reader.alignTo(ItemType.TYPE_ANNOTATION_SET_REF_LIST.alignment);
                // size counts the offset words that follow; a size of zero reads nothing more for
                // that list.
                int size = reader.readInt();
                for (int j = 0; j != size; ++j) {
                    refBuffer.addIfAbove(reader.getPosition(), reader.readInt());
                }
            }
        }
    }
}
