package app.apk;

import java.util.ArrayList;

/**
 * Listing returned by FileIntents.listDirectory; position and count start at 0.
 */
public final class FileListResult
{
	public ArrayList items;
	public int position;
	public int count;
	
	public FileListResult()
	{
		this.items = new ArrayList();
		this.position = 0;
		this.count = 0;
	}
}
