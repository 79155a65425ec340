package app.apk;

/**
 * Offset, item count and byte length of each dex section, as read from the map_list and measured by
 * the section scanners.
 */
public final class ItemOffsets {
    private final int[] offsets = new int[ItemType.values().length], counts = new int[offsets.length],
            sizes = new int[offsets.length];

    public int getOffset(ItemType type) {
        return offsets[type.ordinal()];
    }

    public int getCount(ItemType type) {
        return counts[type.ordinal()];
    }

    public void add(ItemType type, int count, int offset) {
        counts[type.ordinal()] = count;
        offsets[type.ordinal()] = offset;
    }

    public void setSize(ItemType type, int size) {
        sizes[type.ordinal()] = size;
    }
}
