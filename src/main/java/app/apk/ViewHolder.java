/*
 * Holds one row's child views. It is stored as the row view's tag, which LocateHandler casts back
 * and VisibleWaitThread checks for null.
 */
package app.apk;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder
{
	public ImageView iconView;
	public TextView nameView;
	public TextView infoView;
	public TextView sizeView;
	public TextView dateView;
	final FileListAdapter item;
	
	public ViewHolder(FileListAdapter fla)
	{
		this.item = fla;
	}
}
