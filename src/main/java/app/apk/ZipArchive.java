/*
 * Opens a zip file read-only, finds the end-of-central-directory record near its tail, and loads
 * every central-directory record into an ordered name-to-entry map. Names flagged as UTF-8 are
 * decoded at once. The others are collected in a FileNameReader and decoded again with the charset
 * it reports once all of them are seen. Entry data comes from a Part stream over the shared
 * RandomAccessFile. Each read seeks under a lock on that file, so several streams can be open
 * together. release closes the file.
 */
package app.apk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * A zip file read through its central directory, which gives each entry's data as stored (raw)
 * or unpacked. Names not marked as UTF-8 are read in the charset guessed from all of them.
 */
public final class ZipArchive {
	private final RandomAccessFile file;
	private final LinkedHashMap<String, ArchiveEntry> entries = new LinkedHashMap<String, ArchiveEntry>();

	public ZipArchive(File f) throws IOException {
		file = new RandomAccessFile(f, "r");
		try {
			readEntries();
		} catch (Exception e) {
			// A damaged directory can also give offsets and sizes out of range.
			file.close();
			throw e instanceof IOException ? (IOException) e : new ZipException(e.toString());
		}
	}

	private void readEntries() throws IOException {
		// The end record is 22 bytes plus a comment of at most 65535 bytes, so it lies within this
		// tail window, or within the whole file if that is shorter.
		byte[] b = new byte[(int) Math.min(file.length(), 0x10000 + 22)];
		file.seek(file.length() - b.length);
		file.readFully(b);
		ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// Starts at the last position where a 22-byte record fits and scans backward, so the
		// signature nearest the end wins.
		int p = b.length - 22;
		while (p >= 0 && bb.getInt(p) != 0x06054b50)
			p--;
		if (p < 0)
			throw new ZipException("not a zip file");
		// Within the end record, 10 holds the total entry count, 12 the directory size and 16 the
		// directory offset.
		int count = bb.getShort(p + 10) & 0xffff;
		byte[] cd = new byte[bb.getInt(p + 12)];
		file.seek(bb.getInt(p + 16) & 0xffffffffL);
		file.readFully(cd);
		bb = ByteBuffer.wrap(cd).order(ByteOrder.LITTLE_ENDIAN);
		ArchiveEntry[] list = new ArchiveEntry[count];
		byte[][] rawNames = new byte[count][];
		FileNameReader names = new FileNameReader();
		// q walks the directory: each record is 46 fixed bytes followed by a name, an extra field
		// and a comment, whose lengths sit at 28, 30 and 32.
		for (int i = 0, q = 0; i < count; i++) {
			if (bb.getInt(q) != 0x02014b50)
				throw new ZipException("bad central directory");
			int nameLength = bb.getShort(q + 28) & 0xffff;
			byte[] name = Arrays.copyOfRange(cd, q + 46, q + 46 + nameLength);
			ArchiveEntry e = list[i] = new ArchiveEntry(new String(name, "UTF-8"));
			// flag bit 11: the name is UTF-8
			if ((bb.getShort(q + 8) & 0x800) == 0)
				names.add(rawNames[i] = name);
			e.setMethod(bb.getShort(q + 10) & 0xffff);
			int dos = bb.getInt(q + 12);
			// DOS date and time fields: years since 1980 in bits 25 to 31, month in bits 21 to 24,
			// day in 16 to 20, hour in 11 to 15, minute in 5 to 10, and seconds halved in 0 to 4.
			// The month is reduced by one because GregorianCalendar months start at 0.
			e.setTime(new GregorianCalendar((dos >> 25 & 0x7f) + 1980, (dos >> 21 & 15) - 1, dos >> 16 & 31, dos >> 11 & 31, dos >> 5 & 63,
					(dos & 31) * 2).getTimeInMillis());
			e.setCrc(bb.getInt(q + 16) & 0xffffffffL);
			e.setCompressedSize(bb.getInt(q + 20) & 0xffffffffL);
			e.setSize(bb.getInt(q + 24) & 0xffffffffL);
			// Offset 42 of the record is the entry's local header offset.
			e.offset = bb.getInt(q + 42) & 0xffffffffL;
			q += 46 + nameLength + (bb.getShort(q + 30) & 0xffff) + (bb.getShort(q + 32) & 0xffff);
		}
		names.finish();
		Charset charset = Charset.forName(names.getResult());
		for (int i = 0; i < count; i++) {
			if (rawNames[i] != null)
				list[i].setName(new String(rawNames[i], charset));
			// With duplicate names the later entry replaces the earlier one, but it keeps the
			// first one's place in the LinkedHashMap order.
			entries.put(list[i].getName(), list[i]);
		}
	}

	public Enumeration<ArchiveEntry> getEntries() {
		return Collections.enumeration(entries.values());
	}

	public ArchiveEntry getEntry(String name) {
		return entries.get(name);
	}

	public InputStream getInputStream(ArchiveEntry entry) throws IOException {
		InputStream in = getRawInputStream(entry);
		// Method 8 is deflate. Zip data has no zlib wrapper, so the Inflater is created with
		// nowrap true. Any other method returns the bytes as stored.
		return entry.getMethod() == 8 ? new InflaterInputStream(in, new Inflater(true)) : in;
	}

	public InputStream getRawInputStream(ArchiveEntry entry) throws IOException {
		byte[] h = new byte[30];
		// Seek and read share one file pointer, so the pair must not interleave with another
		// stream's.
		synchronized (file) {
			file.seek(entry.offset);
			file.readFully(h);
		}
		// The data follows the local header, whose name and extra lengths may differ from the
		// central directory's.
		ByteBuffer bb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		// In the local header, 26 holds the name length and 28 holds the extra length.
		return new Part(entry.offset + 30 + (bb.getShort(26) & 0xffff) + (bb.getShort(28) & 0xffff), entry.getCompressedSize());
	}

	public void release() throws IOException {
		file.close();
	}

	private final class Part extends InputStream {
		private long position, left;

		Part(long position, long left) {
			this.position = position;
			this.left = left;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 255 : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left == 0)
				return -1;
			synchronized (file) {
				file.seek(position);
				// Never reads past left. At end of file, read returns -1 and position stays where
				// it was.
				len = file.read(b, off, (int) Math.min(len, left));
			}
			if (len > 0) {
				position += len;
				left -= len;
			}
			return len;
		}
	}
}
