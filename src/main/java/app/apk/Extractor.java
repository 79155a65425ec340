package app.apk;

import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.unpack.ComprDataIO;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;

/**
 * The Decoder's input and output: reads the packed data of one entry from the archive's volume,
 * writes what is unpacked to the output stream and keeps the CRCs of both.
 */
final class Extractor extends ComprDataIO {
	private final RarArchive archive;
	private final CRC32 packedCrc = new CRC32();
	private final CRC32 unpackedCrc = new CRC32();
	private OutputStream out;
	private RarEntry entry;
	private long left;

	Extractor(RarArchive archive) {
		super(null);
		this.archive = archive;
	}

	void setOutputStream(OutputStream out) {
		this.out = out;
	}

	void setFileHeader(RarEntry entry) throws IOException {
		this.entry = entry;
		left = entry.getDataSize();
		packedCrc.reset();
		archive.getVolume().setPosition(entry.getPositionInFile() + entry.getHeaderSize());
	}

	RarEntry getFileHeader() {
		return entry;
	}

	// Only archives after RAR 1.5 are read this far, whose running CRC starts at all bits set,
	// which is the state of a reset CRC32.
	void setUnpackFileCrc(int start) {
		unpackedCrc.reset();
	}

	// The running values, without the final inversion.
	int getPackedCrc() {
		return (int) ~packedCrc.getValue();
	}

	int getUnpackedCrc() {
		return (int) ~unpackedCrc.getValue();
	}

	@Override
	public FileHeader getSubHeader() {
		return entry.header;
	}

	// RAR 4 allows PPMd models of up to 256 MB.
	@Override
	public long getMaxDictionarySize() {
		return 256L << 20;
	}

	@Override
	public int unpRead(byte[] b, int off, int len) throws IOException {
		int n = archive.getVolume().read(b, off, (int) Math.min(len, left));
		left -= n;
		packedCrc.update(b, off, n);
		archive.addProgress(n);
		return n;
	}

	@Override
	public void unpWrite(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		unpackedCrc.update(b, off, len);
	}
}
