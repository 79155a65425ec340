package app.apk;

import java.util.zip.ZipEntry;

/**
 * An entry of a zip archive, and a row of its listing. The name is kept here because ZipEntry's
 * cannot change, and so is the method, which may be any number read from an archive (ZipEntry
 * takes only 0 and 8); -1 until set. offset is where its local header starts in the archive it was
 * read from.
 */
public class ArchiveEntry extends ZipEntry {
	private String name;
	private int method = -1;
	long offset;
	public boolean selected;
	public ThumbnailLoader loader;

	public ArchiveEntry(String name) {
		super(name);
		this.name = name;
	}

	// A copy under another name that keeps what a raw copy of its data needs.
	public ArchiveEntry(ArchiveEntry entry, String name) {
		super(entry);
		this.name = name;
		method = entry.method;
		offset = entry.offset;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isDirectory() {
		return name.endsWith("/");
	}

	@Override
	public final int getMethod() {
		return method;
	}

	@Override
	public final void setMethod(int method) {
		this.method = method;
	}

	public final void toggleSelected() {
		selected = !selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
