/*
 * Holds the base name and extension that EntryComparator splits from an entry name.
 */
package app.apk;

final class EntryNameParts {
	final EntryComparator owner;
	String baseName;
	String extension;

	EntryNameParts(EntryComparator owner) {
		super();
		this.owner = owner;
	}
}
