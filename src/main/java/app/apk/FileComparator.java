package app.apk;

import java.util.Comparator;

/**
 * Sort keys: 0 name, 1 dateText, 2 size, 3 extension then base name. Name comparisons
 * ignore case.
 */
public final class FileComparator implements Comparator
{
	public int sortKey = 0;
	public boolean descending = false;
	
	public FileComparator(int key, boolean desc)
	{
		this.sortKey = key;
		this.descending = desc;
	}
	
	private NameParts splitName(String name)
	{
		NameParts split = new NameParts(this, (byte)0);
		int dotIndex = name.lastIndexOf(".");
		
		// No dot, or only a leading dot, means no extension, so ".bashrc" keeps its whole name as
		// the base.
		if (dotIndex <= 0)
		{
			split.baseName = name;
			split.extension = "";
		}
		else
		{
			split.baseName = name.substring(0, dotIndex);
			split.extension = name.substring(dotIndex + 1, name.length());
		}
		
		return split;
	}
	
	@Override
	public final int compare(Object a, Object b)
	{
		FileItem fileA;
		FileItem fileB;
		int result = 0;
		boolean tiebreak = false;
		fileA = (FileItem)a;
		fileB = (FileItem)b;
		
		// directories always come first, regardless of the sort order
		if (fileA.isDirectory && !fileB.isDirectory)
		{
			// Only the sign matters to sort callers; ±1000 behaves like ±1.
			result = -1000;
		}
		else if (!fileA.isDirectory && fileB.isDirectory)
		{
			result = 1000;
		}
		else
		{
			if (sortKey == 0)
			{
				result = fileA.name.toLowerCase().compareTo(fileB.name.toLowerCase());
			}
			else if (sortKey == 1)
			{
				result = fileA.dateText.toLowerCase().compareTo(fileB.dateText.toLowerCase());
				if (result == 0)
				{
					// A tie falls back to name and is then never reversed, so equal dates or sizes
					// stay A to Z even in descending order.
					tiebreak = true;
				}
				if (tiebreak)
				{
					result = fileA.name.toLowerCase().compareTo(fileB.name.toLowerCase());
				}
			}
			else if (sortKey == 2)
			{
				result = fileA.size < fileB.size ? -1 : (fileA.size == fileB.size ? 0 : 1);
				if (result == 0)
				{
					tiebreak = true;
				}
				if (tiebreak)
				{
					result = fileA.name.toLowerCase().compareTo(fileB.name.toLowerCase());
				}
			}
			else if (sortKey == 3)
			{
				NameParts partsA = splitName(fileA.name.toLowerCase());
				NameParts partsB = splitName(fileB.name.toLowerCase());
				result = partsA.extension.compareTo(partsB.extension);
				if (result == 0)
				{
					result = partsA.baseName.compareTo(partsB.baseName);
				}
			}
			// Directory-versus-file results never reach this point, so directories stay first in
			// descending order too.
			if (!tiebreak && this.descending)
			{
				result = -result;
			}
		}
		
		return result;
	}
}
