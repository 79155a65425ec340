/*
 * Reads the map list and registers each item type's count and start with offsets, which the other
 * section parsers read back through getOffset and getCount.
 */
package app.apk;

public final class MapListSection {
    public static void parse(DexReader reader, ItemOffsets offsets, IndexBuffer refBuffer) {
        reader.setPosition(offsets.getOffset(ItemType.TYPE_MAP_LIST));
        int mapListSize = reader.readInt();
        for (int i = 0; i < mapListSize; i++) {
            ItemType itemType = ItemType.forCode(reader.readShort());
            reader.skip(2);
            int size = reader.readInt();
            int start = reader.readInt();
            // Each entry is 12 bytes; minus 4 points back at the start word just read.
            refBuffer.addIfAbove(reader.getPosition() - 4, start);
            offsets.add(itemType, size, start);
        }
        offsets.setSize(ItemType.TYPE_MAP_LIST, reader.getPosition() - offsets.getOffset(ItemType.TYPE_MAP_LIST));
    }
}
