package app.apk;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a block of entries from a BinaryReader and keeps them in read order.
 */
public final class ZipDirectory {
    private List entries;
    PackFile header;
    private int specNameId;

    public ZipDirectory(final BinaryReader binaryReader, final PackFile header) throws IOException {
        super();
        this.entries = new ArrayList();
        this.header = header;
        binaryReader.skipBytes(2);
        final short short1 = binaryReader.readShort();
        this.specNameId = binaryReader.readInt();
        // Flag bit 0 clear means a single inline entry; set means a counted list.
        if ((short1 & 0x1) == 0x0) {
            binaryReader.skipHeader();
            binaryReader.skipMeta();
            final byte entryType = binaryReader.readByte();
            // The packed int comes before the id in the stream, but addEntry takes the id second.
            // The order of these reads must not change.
            final int packedValue = binaryReader.readPackedInt();
            this.addEntry(entryType, binaryReader.readInt(), packedValue);
        } else {
            this.readEntries(binaryReader);
        }
    }

    private void addEntry(final int n, final int n2, final int n3) {
        if (n == 3) {
            final ArscEntry arscEntry = new ArscEntry(n2, this, 0, n3);
            this.entries.add(arscEntry);
            // Type 3 entries are also registered by id, so n2 must lie within chunks or
            // this throws.
            this.header.root.table.table.chunks[n2] = arscEntry;
        } else if (n >= 28 && n <= 31) {
            this.entries.add(new ArscEntry(n2, this, 1, n3));
        } else {
            this.entries.add(new ArscEntry(n2, this, 2, n3));
        }
    }

    private void readEntries(final BinaryReader binaryReader) throws IOException {
        binaryReader.readInt();
        // The first int is skipped. A count of zero or less adds nothing.
        for (int int1 = binaryReader.readInt(), i = 0; i < int1; ++i) {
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
        // Logs the id on every call.
        Log.i("specNameId", "" + this.specNameId);
        return this.header.root.table.getString(this.specNameId);
    }

    public final StringBuffer getFullSpecPath() {
        return this.header.buildPath().append("/").append(this.header.root.table.getString(this.specNameId));
    }
}
