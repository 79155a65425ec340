package app.apk;

import java.util.ArrayList;

/**
 * Listing returned by FileIntents.listDirectory; folderCount and fileCount start at 0.
 */
public final class FileListResult
{
	public ArrayList items;
	public int folderCount;
	public int fileCount;
	
	public FileListResult()
	{
		this.items = new ArrayList();
		this.folderCount = 0;
		this.fileCount = 0;
	}
}
