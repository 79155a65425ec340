/*
 * Reads the spec's type id byte, names it through the package's type pool and skips the rest of
 * the spec chunk. Each following 0x201 chunk then becomes an ArscConfig.
 */
package app.apk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A type spec chunk and the type chunks after it, one ArscConfig per configuration.
 */
public final class ArscType {

	final ArscPackage table;
	private final String name;
	private final List files = new ArrayList();

	ArscType(BinaryReader in, ArscPackage pkg) throws IOException {
		table = pkg;
		ChunkHeader h = pkg.table.header;
		name = pkg.getTypeName(in.readByte() & 0xFF);
		in.skipBytes(h.start + h.size - in.position());
		// Each chunk's unread tail is skipped. The first header of another type stays in
		// pkg.table.header for ArscPackage's loop.
		for (h = pkg.table.readHeader(); h != null && h.type == 0x201; h = pkg.table.readHeader()) {
			files.add(new ArscConfig(in, this));
			in.skipBytes(h.start + h.size - in.position());
		}
	}

	public final String getName() {
		return name;
	}

	public final int getEntryCount() {
		return files.size();
	}

	public final ArscConfig getFile(int index) {
		return (ArscConfig) files.get(index);
	}

	public final StringBuffer buildPath() {
		return new StringBuffer("/").append(table.getName()).append("/").append(name);
	}
}
