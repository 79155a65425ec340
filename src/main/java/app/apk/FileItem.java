package app.apk;

/**
 * One entry of a file list, either on disk or inside an archive.
 */
public final class FileItem
{
	public String directory;
	public String path;
	public String linkTarget;
	public String name;
	public String sizeText;
	public String permissions = "---------";
	public String typeName = "";
	public String modified;
	/**
	 * -1 until a modification time is set.
	 */
	public long lastModified = -1L;
	public boolean isDirectory = false;
	public boolean isLink = false;
	public boolean selected = false;
	public IconLoader loader;
	
	public final void toggleSelected()
	{
		// The ".." parent entry can never be selected.
		if (!this.name.equals(".."))
		{
			this.selected = !this.selected;
		}
	}
	
	public final void setSelected(boolean s)
	{
		if (!this.name.equals(".."))
		{
			this.selected = s;
		}
	}
}
