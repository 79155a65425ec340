/*
 * Reads a RAR file's block headers into one ordered list, then decodes chosen file entries to a
 * stream and checks their CRC. readHeaders walks the file block by block: a 7-byte base header
 * picks the type, type-specific bytes follow, and file and comment blocks are skipped by seeking.
 * The Extractor and a lazily made Decoder are shared by every extract call. Parse errors are
 * logged rather than thrown, so a damaged file leaves whatever headers came before the damage.
 */
package app.apk;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RarArchive implements Closeable {
	private static Logger LOG = Logger.getLogger(RarArchive.class.getName());
	private File file;
	private Volume volume;
	private final List headers;
	private MarkHeader markHeader;
	private MainHeader mainHeader;
	private ProgressListener progressListener;
	private long totalUnpackedSize;
	private long processedBytes;
	private Decoder decoder;
	private final Extractor extractor;
	private int nextHeaderIndex;

	public RarArchive(File file) throws FileNotFoundException {
		headers = new ArrayList();
		markHeader = null;
		mainHeader = null;
		totalUnpackedSize = 0L;
		processedBytes = 0L;
		// headers must exist before readHeaders fills it, and the Extractor is made only after
		// parsing; parse errors are logged inside, not thrown here.
		readHeaders(file);
		extractor = new Extractor(this);
	}

	/**
	 * Frees the volume and has the decoder clean up, while keeping the same decoder for later
	 * extract calls.
	 */
	public void close() {
		if (volume != null) {
			volume.close();
			volume = null;
		}
		if (decoder != null)
			decoder.cleanUp();
	}

	public final void resetProgress() {
		processedBytes = 0L;
	}
	/**
	 * Zero or negative counts are ignored; listeners get the running total against the size summed
	 * by readHeaders.
	 */
	public final void addProgress(int bytes) {
		if (bytes <= 0)
			return;
		processedBytes += bytes;
		if (progressListener != null)
			progressListener.onProgress(processedBytes, totalUnpackedSize);
	}

	final void readHeaders(File file) throws FileNotFoundException {
		this.file = file;
		totalUnpackedSize = 0L;
		processedBytes = 0L;
		close();
		volume = new FileVolume(file);
		try {
			markHeader = null;
			mainHeader = null;
			headers.clear();
			nextHeaderIndex = 0;
			long fileLength = this.file.length();
			FileNameReader fileNameReader = new FileNameReader();
			BlockHeader blockHeader;
			while (true) {
				byte[] blockHeaderBuffer = new byte[7];
				long startPosition = this.volume.getPosition();
				// A scan ends at the file length or on a zero-byte read; the end-of-archive case
				// forces the first by seeking to the end.
				if (startPosition >= fileLength
						|| this.volume.read(blockHeaderBuffer, blockHeaderBuffer.length) == 0) {
					// end of file reached
					fileNameReader.finish();
					// fileNameReader was handed to each RarEntry as it was built; its one finished
					// result is passed to updateFileName on every file header.
					String fileName = fileNameReader.getResult();
					for (BlockHeader currentHeader : (List<BlockHeader>) headers) {
						if (currentHeader.getHeaderType().equals(HeaderType.FileHeader)) {
							((RarEntry) currentHeader).updateFileName(fileName);
						}
					}
					break;
				}
				blockHeader = new BlockHeader(blockHeaderBuffer);
				blockHeader.setPositionInFile(startPosition);

				// headerTypeMap turns the enum ordinal into these fixed case numbers; an unmapped
				// type reads as 0 and lands in the default branch.
				switch (headerTypeMap()[blockHeader.getHeaderType().ordinal()]) {
				case 2:
					markHeader = new MarkHeader(blockHeader);
					// A mark block whose signature check fails stops the scan, so nothing after it
					// is parsed.
					if (!markHeader.isSignature()) {
						throw new ArchiveException(RarError.badRarArchive);
					}
					headers.add(markHeader);
					break;
				case 1:
					byte[] blockHead = new byte[blockHeader.hasEncryptVersion() ? 7 : 6];
					volume.read(blockHead, blockHead.length);

					MainHeader header = new MainHeader(blockHeader, blockHead);
					headers.add(header);
					mainHeader = header;
					// An encrypted archive is rejected only after its main header is stored, so
					// getMainHeader still reports it.
					if (mainHeader.isEncrypted()) {
						throw new ArchiveException(RarError.rarEncryptedException);
					}
					break;
				case 4:
					byte[] arcHeadData = new byte[6];
					volume.read(arcHeadData, arcHeadData.length);

					CommHeader arcHeader = new CommHeader(blockHeader, arcHeadData);
					headers.add(arcHeader);
					long commentDataEnd = arcHeader.getPositionInFile() + arcHeader.getHeaderSize();
					volume.setPosition(commentDataEnd);
					break;
				case 5:
					byte[] avHeadData = new byte[7];
					volume.read(avHeadData, avHeadData.length);

					AvHeader subHead = new AvHeader(blockHeader, avHeadData);
					headers.add(subHead);
					break;
				case 8:
					byte[] signHeaderData = new byte[8];
					volume.read(signHeaderData, signHeaderData.length);

					SignHeader signHeader = new SignHeader(blockHeader, signHeaderData);
					headers.add(signHeader);
					break;
				case 10:
					// The body is 4 bytes for the archive CRC plus 2 for a volume number, so 0, 2,
					// 4 or 6; with 0 nothing is read.
					int endArchiveHeadSize = blockHeader.hasArchiveDataCrc() ? 4 : 0;
					if (blockHeader.hasVolumeNumber())
						endArchiveHeadSize += 2;
					byte[] endArchiveHead = null;
					if (endArchiveHeadSize > 0) {
						endArchiveHead = new byte[endArchiveHeadSize];
						volume.read(endArchiveHead, endArchiveHead.length);
						EndArchiveHeader endArcHead = new EndArchiveHeader(blockHeader,
								endArchiveHead);
						headers.add(endArcHead);
					} else {
						EndArchiveHeader endArcHead = new EndArchiveHeader(blockHeader, null);
						headers.add(endArcHead);
					}
					// the end-of-archive header ends the scan: on at the end of the file, where the
					// names are finished
					volume.setPosition(fileLength);
					break;
				default:
					// Other types have 4 more bytes (11 read so far), which let CommonHeader
					// report its size before the type is dispatched again on the same map.
					byte[] commonHeaderData = new byte[4];
					volume.read(commonHeaderData, commonHeaderData.length);

					CommonHeader commonHeader = new CommonHeader(blockHeader, commonHeaderData);
					switch (headerTypeMap()[commonHeader.getHeaderType().ordinal()]) {
					case 6:
						byte[] subblockHeadData = new byte[3];
						volume.read(subblockHeadData, subblockHeadData.length);

						SubBlockHeader subblockHead = new SubBlockHeader(commonHeader, subblockHeadData);
						// Sub types mapped to 4, 5, 6 or 0 add no header and leave the position
						// after the 3 sub-block bytes.
						switch (blockTypeMap()[subblockHead.getSubType().ordinal()]) {
						case 1:
							byte[] eaHeadData = new byte[10];
							volume.read(eaHeadData, eaHeadData.length);

							EaHeader EAHead = new EaHeader(subblockHead, eaHeadData);

							headers.add(EAHead);
							break;
						case 2:
							// The remaining body is the header size less 7 base, 4 common and 3
							// sub-block bytes, e.g. 30 - 14 = 16 bytes.
							byte[] uoHeadData = new byte[checkedSize(subblockHead.getHeaderSize() - 7 - 4 - 3,
									fileLength - volume.getPosition())];

							volume.read(uoHeadData, uoHeadData.length);
							UnixOwnerHeader UOHead = new UnixOwnerHeader(subblockHead, uoHeadData);
							headers.add(UOHead);
							break;
						case 3:
							byte[] macHeadData = new byte[8];
							volume.read(macHeadData, macHeadData.length);
							MacHeader MACHead = new MacHeader(subblockHead, macHeadData);
							headers.add(MACHead);
							break;
						}
						break;
					case 3:
					case 9:
						// The body is the header size less the 11 bytes already read; checkedSize
						// rejects a negative or oversized value before allocation.
						byte[] fileHeadData = new byte[checkedSize(commonHeader.getHeaderSize() - 7 - 4,
								fileLength - volume.getPosition())];
						volume.read(fileHeadData, fileHeadData.length);

						RarEntry fileHeader = new RarEntry(commonHeader, fileHeadData,
								fileNameReader);
						headers.add(fileHeader);

						// A block at 100 with header size 50 and data size 1000 puts the next
						// block at 1150.
						long fileDataEnd = fileHeader.getPositionInFile() + fileHeader.getHeaderSize()
								+ fileHeader.getDataSize();
						volume.setPosition(fileDataEnd);
						break;
					case 4:
					case 5:
					case 8:
					default:
						// An unmapped type ends the scan as not a RAR archive, through the catch
						// below.
						LOG.warning("Unknown Header");
						throw new ArchiveException(RarError.notRarArchive);
					case 7: // ProtectHeader
						int protect_size = checkedSize(commonHeader.getHeaderSize() - 7 - 4,
								fileLength - volume.getPosition());
						byte[] protectHeaderData = new byte[protect_size];
						volume.read(protectHeaderData, protectHeaderData.length);

						ProtectHeader subHead_pt = new ProtectHeader(commonHeader,
								protectHeaderData);
						long protect_end = subHead_pt.getPositionInFile() + subHead_pt.getHeaderSize();
						volume.setPosition(protect_end);
						break;
					}

					break;
				}
			}
		} catch (Exception e) {
			// Every exception from the scan, including the ArchiveExceptions thrown above, stops
			// here; the list keeps the headers parsed so far and the constructor still succeeds.
			LOG.log(Level.WARNING, "exception in archive constructor maybe file is encrypted or currupt", e);
		}
		// The total sums getDataSize over all file headers kept, even after an early stop.
		for (BlockHeader header : (List<BlockHeader>) headers) {
			if (header.getHeaderType() == HeaderType.FileHeader)
				totalUnpackedSize += ((RarEntry) header).getDataSize();
		}

		if (progressListener != null)
			progressListener.onProgress(processedBytes, totalUnpackedSize);
	}

	public final void extract(RarEntry hd, OutputStream os) throws ArchiveException {
		if (!headers.contains(hd)) {
			throw new ArchiveException(RarError.headerNotInArchive);
		}

		try {
			extractor.setOutputStream(os);
			extractor.setFileHeader(hd);
			// The running unpack CRC starts at 0 for old-format archives and at -1 otherwise.
			extractor.setUnpackFileCrc(markHeader.isOldFormat() ? 0
					: -1);
			if (this.decoder == null)
				this.decoder = new Decoder(this.extractor);

			// Solid entries skip init, so the decoder carries state from the previous extraction
			// into this one.
			if (!hd.isSolid()) {
				this.decoder.init();
			}
			this.decoder.setDestSize(hd.getSize());
			try {
				this.decoder.unpack(hd.getUnpackVersion(), hd.isSolid());
				RarEntry newhd = this.extractor.getFileHeader();

				long actualCRC;
				// An entry split into a later volume is checked against the packed CRC, others
				// against the unpacked one; all bits are inverted before comparing.
				if (newhd.isSplitAfter())
					actualCRC = this.extractor.getPackedCrc();
				else {
					actualCRC = this.extractor.getUnpackedCrc();
				}
				actualCRC ^= -1;
				if (actualCRC != newhd.getFileCrc()) {
					throw new ArchiveException(RarError.crcError);
				}
			} catch (Exception e) {
				// Any failure during unpacking cleans up the decoder before the error goes out,
				// wrapped in ArchiveException unless it already is one.
				this.decoder.cleanUp();
				if ((e instanceof ArchiveException))
					throw ((ArchiveException) e);
				throw new ArchiveException(e);
			}
		} catch (Exception e) {
			if ((e instanceof ArchiveException))
				throw ((ArchiveException) e);
			throw new ArchiveException(e);
		}
	}

	public final void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public final File getFile() {
		return file;
	}

	public final Volume getVolume() {
		return volume;
	}

	public final List getFileHeaders() {
		List fileHeaders = new ArrayList();
		for (BlockHeader header : (List<BlockHeader>) headers) {
			if (header.getHeaderType().equals(HeaderType.FileHeader)) {
				fileHeaders.add((RarEntry) header);
			}
		}
		return fileHeaders;
	}

	/**
	 * Each call advances the shared cursor, which readHeaders resets to 0, and returns the next
	 * file header, or null once the list is exhausted.
	 */
	public final RarEntry nextFileHeader() {
		int n = headers.size();
		while (nextHeaderIndex < n) {
			BlockHeader header = (BlockHeader) headers.get(nextHeaderIndex++);
			if (header.getHeaderType() == HeaderType.FileHeader) {
				return (RarEntry) header;
			}
		}
		return null;
	}
	public final ProgressListener getProgressListener() {
		return progressListener;
	}

	public final MainHeader getMainHeader() {
		return mainHeader;
	}

	public final boolean isOldFormat() {
		return markHeader.isOldFormat();
	}
	
	
	/**
	 * Guards lengths read from header fields: a size that is negative or larger than the bytes
	 * left in the file raises badRarArchive instead.
	 */
	private static int checkedSize(long size, long remaining) throws ArchiveException {
		if (size < 0 || size > remaining)
			throw new ArchiveException(RarError.badRarArchive);
		return (int) size;
	}

	private static int[] blockTypeOrdinals;
	private static int[] headerTypeOrdinals;
	/**
	 * Built once and cached: each sub type's ordinal maps to a case number, unlisted constants
	 * stay 0, and a missing enum constant is skipped.
	 */
	private static int[] blockTypeMap(){
		int[] ords = blockTypeOrdinals;
		if(ords==null){
			ords = new int[SubHeaderType.values().length];
			try{ords[SubHeaderType.BEEA_HEAD.ordinal()] = 4;}catch ( NoSuchFieldError e2){};
			try{ords[SubHeaderType.EA_HEAD.ordinal()] = 1;}catch ( NoSuchFieldError e5){};
			try{ords[SubHeaderType.MAC_HEAD.ordinal()] = 3;}catch ( NoSuchFieldError e4){};
			try{ords[SubHeaderType.NTACL_HEAD.ordinal()] = 5;}catch ( NoSuchFieldError e3){};
			try{ords[SubHeaderType.STREAM_HEAD.ordinal()] = 6;}catch ( NoSuchFieldError e1){};
			try{ords[SubHeaderType.UO_HEAD.ordinal()] = 2;}catch ( NoSuchFieldError e5){};
			blockTypeOrdinals = ords;
			return ords;
		}
		return blockTypeOrdinals;
	}
	/**
	 * The same cached ordinal-to-case table for block header types, read by both switches in
	 * readHeaders.
	 */
	private static int[] headerTypeMap(){
		int[] ords = headerTypeOrdinals;
		if(ords==null){
			ords = new int[HeaderType.values().length];
			try{ords[HeaderType.AvHeader.ordinal()] = 5;}catch ( NoSuchFieldError e10){};
			try{ords[HeaderType.CommHeader.ordinal()] = 4;}catch ( NoSuchFieldError e16){};
			try{ords[HeaderType.EndArcHeader.ordinal()] = 10;}catch ( NoSuchFieldError e18){};
			try{ords[HeaderType.FileHeader.ordinal()] = 3;}catch ( NoSuchFieldError e24){};
			try{ords[HeaderType.MainHeader.ordinal()] = 1;}catch ( NoSuchFieldError e1){};
			try{ords[HeaderType.MarkHeader.ordinal()] = 2;}catch ( NoSuchFieldError e12){};
			try{ords[HeaderType.NewSubHeader.ordinal()] = 9;}catch ( NoSuchFieldError e20){};
			try{ords[HeaderType.ProtectHeader.ordinal()] = 7;}catch ( NoSuchFieldError e6){};
			try{ords[HeaderType.SignHeader.ordinal()] = 8;}catch ( NoSuchFieldError e15){};
			try{ords[HeaderType.SubHeader.ordinal()] = 6;}catch ( NoSuchFieldError e23){};
			headerTypeOrdinals = ords;
			return ords;
		}
		return headerTypeOrdinals;
	}

}
