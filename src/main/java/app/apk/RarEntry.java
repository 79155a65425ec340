package app.apk;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.FileHeader;

import java.nio.charset.Charset;

/**
 * A file header of a RAR archive, and a row of its listing. The fields are parsed by junrar's
 * FileHeader from the bytes RarArchive read. Names use "/" and have no trailing "/".
 */
public class RarEntry extends CommonHeader {
	FileHeader header;
	private String name;
	private long size, time;
	public boolean selected;

	RarEntry(String name) {
		super(new BlockHeader(new byte[7]), new byte[4]);
		this.name = name;
	}

	RarEntry(CommonHeader h, byte[] data, FileNameReader names) throws RarException {
		super(h);
		header = new FileHeader(new com.github.junrar.rarfile.BlockHeader(new BaseBlock(h.data), h.common), data);
		if (!header.isUnicode())
			names.add(header.getFileNameByteArray());
		name = header.getFileName().replace('\\', '/');
		size = header.getFullUnpackSize();
		time = header.getMTime().getTime();
	}

	// Names stored without a charset are read again in the one found for the whole archive.
	final void updateFileName(String charset) {
		if (!header.isUnicode())
			name = new String(header.getFileNameByteArray(), Charset.forName(charset)).replace('\\', '/');
	}

	public final String getName() {
		return name;
	}

	public boolean isDirectory() {
		return header.isDirectory();
	}

	public final long getSize() {
		return size;
	}

	public final long getTime() {
		return time;
	}

	public final void toggleSelected() {
		selected = !selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	final int getUnpackVersion() {
		return header.getUnpVersion();
	}

	final int getFileCrc() {
		return header.getFileCRC();
	}

	final boolean isSolid() {
		return header.isSolid();
	}

	final boolean isSplitAfter() {
		return header.isSplitAfter();
	}
}
