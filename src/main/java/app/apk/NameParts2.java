package app.apk;

/**
 * Holds the base name and extension split by EntryComparator for sorting by extension.
 */
final class NameParts2 {
	final EntryComparator owner;
	String baseName;
	String extension;

	NameParts2(EntryComparator owner) {
		super();
		this.owner = owner;
	}
}
