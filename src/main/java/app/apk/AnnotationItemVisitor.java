/*
 * Measures the dex annotation-item section and records its size as the bytes consumed. It seeks to
 * the section, skips each item's one visibility byte and its encoded annotation. An offset of 0 or
 * less leaves the size unset.
 */
package app.apk;

public final class AnnotationItemVisitor {

    public static void visit(DexReader reader, ItemOffsets layout) {
        int offset = layout.getOffset(ItemType.TYPE_ANNOTATION_ITEM);
        if (offset > 0) {
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_ANNOTATION_ITEM.alignment);
            int count = layout.getCount(ItemType.TYPE_ANNOTATION_ITEM);
            for (int i = 0; i != count; i++) {
                reader.alignTo(ItemType.TYPE_ANNOTATION_ITEM.alignment);
                reader.skip(1);
                EncodedValueSkipper.skipValues(reader);
            }
            layout.setSize(ItemType.TYPE_ANNOTATION_ITEM, reader.getPosition() - offset);
        }
    }
}
