package app.apk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a zip file. putNextEntry starts an entry. write compresses data with the entry's method
 * when it is 0 or 8, else with the writer's; writeRaw copies data already in the stored form, whose
 * method, CRC and size the entry gives. An entry without data is written empty and stored. The
 * local header is filled in when the entry closes, so no data descriptor is needed. Names are
 * written in UTF-8.
 */
public final class ZipWriter {
	private static final byte[] LOCAL = { 0x50, 0x4b, 3, 4 };
	private final RandomAccessFile file;
	private final ByteArrayOutputStream central = new ByteArrayOutputStream();
	private final CRC32 crc = new CRC32();
	private final byte[] buffer = new byte[65536];
	private int method = 8, level = Deflater.DEFAULT_COMPRESSION, count;
	private ArchiveEntry entry;
	private byte[] name;
	private long start, size;
	// -1 until the first write
	private int entryMethod;
	private boolean raw;
	private Deflater deflater;

	public ZipWriter(File f) throws IOException {
		file = new RandomAccessFile(f, "rw");
		file.setLength(0);
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// Every write goes straight to the file.
	public void flush() {
	}

	public void putNextEntry(ArchiveEntry e) throws IOException {
		closeEntry();
		entry = e;
		name = e.getName().getBytes("UTF-8");
		start = file.getFilePointer();
		file.write(new byte[30]);
		file.write(name);
		entryMethod = -1;
		raw = false;
		size = 0;
		crc.reset();
	}

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (entryMethod == -1) {
			int m = entry.getMethod();
			entryMethod = m == 0 || m == 8 ? m : method;
			if (entryMethod == 8)
				deflater = new Deflater(level, true);
		}
		crc.update(b, off, len);
		size += len;
		if (deflater == null) {
			file.write(b, off, len);
			return;
		}
		deflater.setInput(b, off, len);
		while (!deflater.needsInput())
			deflate();
	}

	public void writeRaw(byte[] b) throws IOException {
		writeRaw(b, b.length);
	}

	public void writeRaw(byte[] b, int len) throws IOException {
		raw = true;
		file.write(b, 0, len);
	}

	private void deflate() throws IOException {
		file.write(buffer, 0, deflater.deflate(buffer));
	}

	public void closeEntry() throws IOException {
		if (entry == null)
			return;
		if (deflater != null) {
			deflater.finish();
			while (!deflater.finished())
				deflate();
			deflater.end();
			deflater = null;
		}
		long end = file.getFilePointer();
		ByteBuffer h = ByteBuffer.allocate(46).order(ByteOrder.LITTLE_ENDIAN);
		h.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) 0x800)
				.putShort((short) (raw ? entry.getMethod() : Math.max(entryMethod, 0)))
				.putInt(dosTime(entry.getTime() == -1 ? System.currentTimeMillis() : entry.getTime()))
				.putInt((int) (raw ? entry.getCrc() : crc.getValue())).putInt((int) (end - start - 30 - name.length))
				.putInt((int) (raw ? entry.getSize() : size)).putShort((short) name.length).putInt(0).putInt(0)
				.putInt(entry.isDirectory() ? 0x10 : 0).putInt((int) start);
		// The local header is the central one's bytes 6 to 32 behind its own signature.
		file.seek(start);
		file.write(LOCAL);
		file.write(h.array(), 6, 26);
		file.seek(end);
		central.write(h.array());
		central.write(name);
		count++;
		entry = null;
	}

	public void close() throws IOException {
		closeEntry();
		ByteBuffer end = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
		end.putInt(0x06054b50).putInt(0).putShort((short) count).putShort((short) count).putInt(central.size())
				.putInt((int) file.getFilePointer());
		file.write(central.toByteArray());
		file.write(end.array());
		file.close();
	}

	private static int dosTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR) - 1980 << 25 | c.get(Calendar.MONTH) + 1 << 21 | c.get(Calendar.DAY_OF_MONTH) << 16
				| c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) >> 1;
	}
}
