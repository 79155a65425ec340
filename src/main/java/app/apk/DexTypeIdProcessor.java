/*
 * Walks the type-id table of a dex file, recording each entry's file position and its int value in
 * the index buffer. It then stores the table's byte length back into the offsets.
 */
package app.apk;

public final class DexTypeIdProcessor {
    /**
     * An offset of zero or less skips the table entirely. Each entry is one int, so a count of 3
     * starting at an aligned offset gives a size of 12.
     */
    public static void processTypeIds(DexReader reader, ItemOffsets offsets, IndexBuffer indexBuffer) {
/**
         * 逻辑：
         * * 1. 获取类型标识符表的偏移量和个数
         * * 2. 遍历每个类型标识符项，读取字符串索引并记录对应索引
         * * 3. 保存类型标识符表的大小
         */
        // 1. 获取类型标识符表的偏移量
        int offset = offsets.getOffset(ItemType.TYPE_TYPE_ID_ITEM);

        // 如果偏移量大于0，表示存在类型标识符表
        if (offset > 0) {
            // 2. 设置读取位置为类型标识符表的偏移量，并对齐
            reader.setPosition(offset);
            reader.alignTo(ItemType.TYPE_TYPE_ID_ITEM.alignment);

            // 3. 获取类型标识符的个数
            int count = offsets.getCount(ItemType.TYPE_TYPE_ID_ITEM);

            // 4. 遍历每个类型标识符项
            for (int i = 0; i != count; ++i) {
                // 读取类型标识符项的字符串索引
                indexBuffer.add(reader.getPosition(), reader.readInt());
            }

            // 5. 记录类型标识符表的大小
            offsets.setSize(ItemType.TYPE_TYPE_ID_ITEM, reader.getPosition() - offset);
        }
    }
}
