/*
 * Plain data for one listed entry. The entry is read by the comparator and the adapter, and its
 * loader field points back to the IconLoader built for it.
 */
package app.apk;

public final class FileItem
{
	public String directory;
	public String owner;
	public String linkTarget;
	public String name;
	public String group;
	public String permissions = "---------";
	public String dateText = "";
	public String shortDate;
	/**
	 * -1 until a size is set.
	 */
	public long size = -1L;
	public boolean isDirectory = false;
	public boolean isLink = false;
	public boolean selected = false;
	public IconLoader loader;
	
	public final void toggleSelected()
	{
		// The ".." parent entry is ignored by both setters, so through them its selected flag
		// keeps its default of false.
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
