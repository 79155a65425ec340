package app.apk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A package chunk: its name, type and key string pools, and its types. The chunk header was read
 * ahead into table.header; the header after the package is left there for the next one.
 */
public final class ArscPackage {

	final ResourceTable table;
	private final String name;
	private final StringPool typeNames;
	private final StringPool keyNames;
	private final List types = new ArrayList();

	ArscPackage(BinaryReader in, ResourceTable table) throws IOException {
		this.table = table;
		ChunkHeader h = table.header;
		in.readInt(); // id
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 128; i++) {
			char c = (char) in.readUnsignedShort();
			if (c == 0) {
				in.skipBytes(2 * (127 - i));
				break;
			}
			b.append(c);
		}
		name = b.toString();
		int typeStrings = in.readInt();
		in.readInt(); // lastPublicType
		int keyStrings = in.readInt();
		in.skipBytes(h.start + typeStrings - in.position());
		typeNames = StringPool.read(in);
		in.skipBytes(h.start + keyStrings - in.position());
		keyNames = StringPool.read(in);
		// Type specs bring their types along; library, overlayable and other chunks are skipped.
		for (h = table.readHeader(); h != null && h.type != 0x200; ) {
			if (h.type == 0x202) {
				types.add(new ArscType(in, this));
				h = table.header;
			} else {
				in.skipBytes(h.start + h.size - in.position());
				h = table.readHeader();
			}
		}
	}

	public final String getName() {
		return name;
	}

	public final int getTypeCount() {
		return types.size();
	}

	public final ArscType getType(int index) {
		return (ArscType) types.get(index);
	}

	// a key name
	final String getString(int index) {
		return keyNames.getString(index);
	}

	final String getTypeName(int id) {
		return typeNames.getString(id - 1);
	}
}
