/*
 * Parses a compiled resource table chunk of type 2. It reads the header fields and the global
 * string pool into names, buffers every remaining byte in data, and reads packageCount packages
 * from that buffer. serialize writes the table back with the possibly edited names and recomputes
 * the chunk size. It copies data as it is, so any patches made through putInt are carried over.
 */
package app.apk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ResourceTable {
	
	private ResourceTable(BinaryReader myBinaryReader) {
		this.reader = myBinaryReader;
	}

	private short headerSize;
	private int packageCount;
	private StringPool strings;
	
	private BinaryReader reader;
	public List names = new ArrayList();
	private List packages = new ArrayList();
	ChunkHeader header;
	
	private byte[] data;
	
	public static ResourceTable parse(InputStream inputStream) throws IOException {
		ResourceTable resources = new ResourceTable(new BinaryReader(inputStream));
		short type = resources.reader.readShort();
		// Any other first short aborts parsing with an IOException, before anything else is read.
		if(type != 2) throw new IOException(String.format("Invalid chunk type: expected=0x%08x, got=0x%08x", (short)2, type));
		resources.headerSize = resources.reader.readShort();
		// The stored chunk size is discarded; serialize recomputes it from what it writes.
		resources.reader.readInt(); //chunkSize
		resources.packageCount = resources.reader.readInt();
		resources.strings = StringPool.read(resources.reader);
		int sc = resources.strings.size();
		for(int i=0;i<sc;i++) resources.names.add(resources.strings.getString(i));
		// One slot per pool string, so chunks can be indexed by string index.
		resources.chunks = new ArscEntry[resources.names.size()];
		// Despite the name, this reads everything after the string pool, not the pool itself.
		resources.readStringPool();
		return resources;
	}
	
	public static byte[] serialize(ResourceTable value) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(outputStream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BinaryWriter w2 = new BinaryWriter(baos);
		// Body order mirrors parse: package count, string pool, then the raw remainder.
		w2.writeInt(value.packageCount);
		value.strings.writeStrings(LsTokenizer.toArray(value.names), w2);
		w2.writeBytes(value.data);
		writer.writeShort((short)2); //TYPE_TABLE
		writer.writeShort(value.headerSize);
		// The 8 covers the type, headerSize and size fields themselves, so a 1000-byte body gives
		// 1008.
		writer.writeInt(baos.size() + 8);
		writer.writeBytes(baos.toByteArray());
		baos.close();
		byte[] result = outputStream.toByteArray();
		outputStream.close();
		return result;
	}
	
	public ArscEntry[] chunks;
	
	private void readStringPool() throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int bytesRead;
		while((bytesRead = this.reader.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		this.reader.close(); //inputStream已关闭
		this.data = outputStream.toByteArray();
		outputStream.close();
		// Later reads run over data, so putInt offsets are relative to the first byte after the
		// string pool.
		reader = new BinaryReader(new ByteArrayInputStream(this.data));
		header = readHeader();
		for(int i = 0; i < this.packageCount; i++) packages.add(new ArscPackage(this.reader, this));
		this.reader.close();
		System.gc();
	}
	
	public final int getEntryCount() {
		return packages.size();
	}
	
	public final ArscPackage getEntry(int index) {
		return (ArscPackage) packages.get(index);
	}
	
	/**
	 * Little-endian write: 0x12345678 stores the bytes 78 56 34 12 at offset through offset + 3.
	 */
	public final void putInt(int value, int offset) {
		data[offset] = (byte)(value & 0xff);
		data[offset + 1] = (byte)((value >>> 8) & 0xff);
		data[offset + 2] = (byte)((value >>> 16) & 0xff);
		data[offset + 3] = (byte)((value >>> 24) & 0xff);
	}
	
	public final void setString(int index, String str) {
		names.set(index, str);
	}
	
	public final int getStringCount() {
		return names.size();
	}
	
	public final String getString(int index) {
		return (String) names.get(index);
	}
	
	final ChunkHeader readHeader() throws IOException {
		header = ChunkHeader.read(this.reader);
		return header;
	}
	

}
