/*
 * Holds a lower-cased name as split by FileComparator.splitName into base name and extension.
 */
package app.apk;

final class NameParts
{
	String baseName;
	String extension;
	final FileComparator owner;
	
	private NameParts(FileComparator fc)
	{
		this.owner = fc;
	}
	
	NameParts(FileComparator fc, byte b)
	{
		this(fc);
	}
}
