/*
 * Reads one resource record from a BinaryReader: a flags word, a name id, and then either one
 * value or a counted list of values. Each value goes through addEntry, which picks an ArscEntry
 * kind from its type byte. Names are resolved through the string table of the owning header's
 * root, and the full path is built on the header's buildPath.
 */
package app.apk;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ArscResource {
    /**
     * Holds ArscEntry objects in the order they were read; getEntry and entryCount index into this
     * raw list.
     */
    private List entries;
    ArscConfig header;
    private int specNameId;

    public ArscResource(final BinaryReader binaryReader, final ArscConfig header) throws IOException {
        super();
        this.entries = new ArrayList();
        this.header = header;
        // The first two bytes are skipped unread, so the stream must be positioned at the record
        // start, before the flags and the 4-byte name id.
        binaryReader.skipBytes(2);
        final short flags = binaryReader.readShort();
        this.specNameId = binaryReader.readInt();
        // With bit 0 clear, a single value follows: its header and meta are skipped, then a type
        // byte, a packed int and a 4-byte id are read in that order.
        if ((flags & 0x1) == 0x0) {
            binaryReader.skipHeader();
            binaryReader.skipMeta();
            final byte entryType = binaryReader.readByte();
            final int packedValue = binaryReader.readPackedInt();
            // The readInt in the argument runs after readPackedInt on the line above, so it is the
            // id; swapping the two reads would misread the stream.
            this.addEntry(entryType, binaryReader.readInt(), packedValue);
        } else {
            this.readEntries(binaryReader);
        }
    }

    /**
     * Chooses the kind from the type byte: 3 gives kind 0 and is also stored in chunks, 28 to 31
     * give kind 1, and anything else gives kind 2. For example, type 29 gives kind 1 and type 16
     * gives kind 2.
     */
    private void addEntry(final int entryType, final int id, final int packedValue) {
        if (entryType == 3) {
            final ArscEntry arscEntry = new ArscEntry(id, this, 0, packedValue);
            this.entries.add(arscEntry);
            // Type 3 entries are also registered by id, so id must lie within chunks or
            // this throws.
            this.header.root.table.table.chunks[id] = arscEntry;
        } else if (entryType >= 28 && entryType <= 31) {
            this.entries.add(new ArscEntry(id, this, 1, packedValue));
        } else {
            this.entries.add(new ArscEntry(id, this, 2, packedValue));
        }
    }

    private void readEntries(final BinaryReader binaryReader) throws IOException {
        // The first int is discarded and the second is the value count, so a count of zero or less
        // reads nothing more.
        binaryReader.readInt();
        for (int count = binaryReader.readInt(), i = 0; i < count; ++i) {
            // Each listed value starts with an int that is discarded, and then follows the same
            // header, meta, type, packed and id sequence as the single-value case.
            binaryReader.readInt();
            binaryReader.skipHeader();
            binaryReader.skipMeta();
            final byte entryType = binaryReader.readByte();
            final int packedValue = binaryReader.readPackedInt();
            this.addEntry(entryType, binaryReader.readInt(), packedValue);
        }
    }

    public final int entryCount() {
        return this.entries.size();
    }

    public final ArscEntry getEntry(final int index) {
        return (ArscEntry) this.entries.get(index);
    }

    public final String getSpecName() {
        // Logs the raw id on every call before the string lookup.
        Log.i("specNameId", "" + this.specNameId);
        return this.header.root.table.getString(this.specNameId);
    }

    /**
     * Appends "/" and the resolved name to the buffer returned by buildPath, giving a path such as
     * "configPath/name".
     */
    public final StringBuffer getFullSpecPath() {
        return this.header.buildPath().append("/").append(this.header.root.table.getString(this.specNameId));
    }
}
