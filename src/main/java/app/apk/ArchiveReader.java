package app.apk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The archive a panel shows: type 1 a zip (entries, read through zipFile), type 2 a rar
 * (archiveEntries, read through archive). currentPath is the folder shown inside it, "" at the
 * root, else ending with "/".
 */
public final class ArchiveReader {
	public final int type;
	public final String archivePath;
	public final String archiveName;
	public String currentPath = "";
	public ArchiveEntry[] entries;
	public RarEntry[] archiveEntries;
	public ZipArchive zipFile;
	public RarArchive archive;

	public ArchiveReader(File file, int type) throws IOException {
		this.type = type;
		archivePath = file.getPath();
		archiveName = file.getName();
		load();
	}

	// Opens the archive again and reads its entries.
	public void load() throws IOException {
		close();
		if (type == 1) {
			zipFile = new ZipArchive(new File(archivePath));
			entries = Collections.list(zipFile.getEntries()).toArray(new ArchiveEntry[0]);
		} else {
			archive = new RarArchive(new File(archivePath));
			archiveEntries = (RarEntry[]) archive.getFileHeaders().toArray(new RarEntry[0]);
		}
	}

	public void close() {
		try {
			if (zipFile != null)
				zipFile.release();
		} catch (IOException e) {
		}
		if (archive != null)
			archive.close();
	}

	public ArrayList list(FileBrowser browser) {
		return type == 1 ? listZipEntries(browser) : listArchiveEntries(browser);
	}

	/**
	 * The rows of currentPath: ".." first, then its files and folders, including folders that
	 * only show in deeper names. Folder names end with "/".
	 */
	public ArrayList listZipEntries(FileBrowser browser) {
		ArrayList list = new ArrayList();
		list.add(new DirectoryFile(this, ".."));
		LinkedHashMap<String, ArchiveEntry> dirs = new LinkedHashMap<String, ArchiveEntry>();
		for (ArchiveEntry e : entries) {
			String name = e.getName();
			if (!name.startsWith(currentPath) || name.length() == currentPath.length())
				continue;
			int p = name.indexOf('/', currentPath.length());
			if (p == -1)
				list.add(e);
			else if (p == name.length() - 1)
				dirs.put(name, e);
			else if (!dirs.containsKey(name = name.substring(0, p + 1)))
				dirs.put(name, new DirectoryFile(this, name));
		}
		list.addAll(dirs.values());
		return list;
	}

	// The same for a rar, whose folder names have no "/" at the end.
	public ArrayList listArchiveEntries(FileBrowser browser) {
		ArrayList list = new ArrayList();
		list.add(new RarDirectoryEntry(this, ".."));
		LinkedHashMap<String, RarEntry> dirs = new LinkedHashMap<String, RarEntry>();
		for (RarEntry e : archiveEntries) {
			String name = e.getName();
			if (!name.startsWith(currentPath) || name.length() == currentPath.length())
				continue;
			int p = name.indexOf('/', currentPath.length());
			if (p == -1 && !e.isDirectory())
				list.add(e);
			else if (p == -1)
				dirs.put(name, e);
			else if (!dirs.containsKey(name = name.substring(0, p)))
				dirs.put(name, new RarDirectoryEntry(this, name));
		}
		list.addAll(dirs.values());
		return list;
	}

	// The last part of a path, without a trailing "/".
	public static String getName(String path) {
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// Shorter names first, so a folder comes before what is in it.
	static void sortEntries(List entries) {
		Collections.sort(entries, new ZipEntryNameLengthComparator());
	}
}
