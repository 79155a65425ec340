/*
 * Feeds a panel's ListView from one of three panel-owned lists (local files, zip entries, other
 * archive entries) using one row layout. Panel code refills the lists and sets listMode, then
 * notifyDataSetChanged copies listMode into shownMode, so getCount, getItem and getView all read
 * the same list until the next notify. startVisibleLoader loads thumbnails for the visible rows on
 * a background thread, which stops when paused is set or generation changes. Row size, icon size
 * and text size are read from Main each time a row is bound.
 */
package app.apk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of one panel. listMode picks the list shown: 0 local files, 1 zip entries, 2 entries of
 * other archives. The lists belong to the panel; the set methods copy into them.
 */
public final class FileListAdapter extends BaseAdapter
{
	/**
	 * A change here takes effect only at the next notifyDataSetChanged.
	 */
	public int listMode = 0;
	public boolean selectMode = false;
	/** Set while the list scrolls; thumbnails wait. */
	public boolean paused = false;
	/** Raised to stop a running pass of startVisibleLoader. */
	public int generation = 0;
	private final List localList;
	private final List zipList;
	private final List archiveList;
	private final FileBrowser browser;
	/**
	 * Static and shared; used for archive entry times, while local rows already carry their
	 * formatted dateText.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public FileListAdapter(List local, List zip, List archive, FileBrowser fb)
	{
		// References are kept, not copies, so the panel and adapter see the same list objects the
		// set methods refill.
		localList = local;
		zipList = zip;
		archiveList = archive;
		browser = fb;
	}

	/** listMode as of the last notifyDataSetChanged: loader threads set listMode before the rows they list are handed over. */
	private int shownMode = 0;

	private List shown()
	{
		// Any mode other than 0 or 1 shows archiveList.
		return shownMode == 0 ? localList : shownMode == 1 ? zipList : archiveList;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// shownMode is set before super, so the reload it triggers already reads the new list.
		shownMode = listMode;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return shown().size();
	}

	@Override
	public Object getItem(int position)
	{
		return shown().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Rows have no stable id; the id is the position.
		return position;
	}

	public final void addItems(ArrayList items)
	{
		// The list is cleared and then filled by copying; the argument itself is not kept. Rows
		// are redrawn only after notifyDataSetChanged.
		localList.clear();
		localList.addAll(items);
	}

	public final void setZipEntries(ArrayList entries)
	{
		zipList.clear();
		zipList.addAll(entries);
	}

	public final void setArchiveEntries(ArrayList entries)
	{
		archiveList.clear();
		archiveList.addAll(entries);
	}

	/**
	 * Loads the thumbnails of the rows on screen in the background.
	 */
	public final void startVisibleLoader()
	{
		final int mode = shownMode;
		// Mode 2 never loads thumbnails, and mode 1 loads them only when showZipImage is on.
		if (mode == 2 || mode == 1 && !Main.showZipImage)
			return;
		// A snapshot array, so the thread never reads a list the panel is refilling.
		final Object[] rows = shown().toArray();
		final int first = browser.listView.getFirstVisiblePosition();
		// Clamped to the snapshot. An empty list gives last = -1, so the loop never runs.
		final int last = Math.min(browser.listView.getLastVisiblePosition(), rows.length - 1);
		// The generation is captured here; raising the field later ends this pass before its next
		// row.
		final int gen = generation;
		new Thread()
		{
			@Override
			public void run()
			{
				// Both stop conditions are checked before each row, so a thumbnail already loading
				// still finishes.
				for (int i = first; i <= last && !paused && gen == generation; i++)
				{
					if (mode == 0 && ((FileItem) rows[i]).loader != null)
						((FileItem) rows[i]).loader.loadThumbnail(FileListAdapter.this);
					else if (mode == 1 && ((ArchiveEntry) rows[i]).loader != null)
						((ArchiveEntry) rows[i]).loader.loadThumbnail(browser.pathState);
				}
			}
		}.start();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		// Views are inflated once. Their child views are cached in a holder stored as the tag, and
		// recycled views reuse it.
		if (view == null)
		{
			view = LayoutInflater.from(Main.instance).inflate(R.layout.file_item, parent, false);
			holder = new ViewHolder(this);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			holder.nameView = (TextView) view.findViewById(R.id.name);
			holder.infoView = (TextView) view.findViewById(R.id.info);
			holder.sizeView = (TextView) view.findViewById(R.id.size);
			holder.dateView = (TextView) view.findViewById(R.id.date);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		// listsize 0, 1, 2: small, normal, large rows
		int iconSize = Main.dpSize * (Main.listSize + 2) / 3;
		holder.iconView.getLayoutParams().width = iconSize;
		holder.iconView.getLayoutParams().height = iconSize;
		holder.nameView.setTextSize(12 + 2 * Main.listSize);
		holder.nameView.setMaxLines(Main.maxLine);

		String name;
		String info = "";
		boolean selected;
		boolean directory;
		long size;
		long time;
		if (shownMode == 0)
		{
			FileItem item = (FileItem) localList.get(position);
			name = item.name;
			selected = item.selected;
			directory = item.isDirectory;
			// a symlink shows its target
			info = item.isLink ? item.permissions + " -> " + item.linkTarget : item.permissions;
			// A negative size shows blank, the same as a directory.
			holder.sizeView.setText(directory || item.size < 0 ? "" : FileIntents.formatSize(item.size));
			holder.dateView.setText(item.dateText);
			item.loader.bindIcon(holder.iconView, browser.listView, this);
		}
		else
		{
			if (shownMode == 1)
			{
				ArchiveEntry entry = (ArchiveEntry) zipList.get(position);
				name = entry.getName();
				selected = entry.selected;
				directory = entry.isDirectory();
				size = entry.getSize();
				time = entry.getTime();
				holder.iconView.setTag(null);
				// Only non-directory entries with an image MIME type get a thumbnail when
				// showZipImage is on. Without a stored loader, a new ThumbnailLoader is made for
				// this bind.
				if (!directory && Main.showZipImage && FileIntents.getMimeType(name).startsWith("image"))
					(entry.loader != null ? entry.loader : new ThumbnailLoader(entry)).loadIcon(holder.iconView, browser.listView);
				else
					holder.iconView.setImageResource(directory ? R.drawable.fi_dir : R.drawable.fi_file);
			}
			else
			{
				RarEntry entry = (RarEntry) archiveList.get(position);
				name = entry.getName();
				selected = entry.selected;
				directory = entry.isDirectory();
				size = entry.getSize();
				time = entry.getTime();
				holder.iconView.setTag(null);
				holder.iconView.setImageResource(directory ? R.drawable.fi_dir : R.drawable.fi_file);
			}
			name = ArchiveReader.getName(name);
			holder.sizeView.setText(directory ? "" : FileIntents.formatSize(size));
			// A time of zero or less shows no date.
			holder.dateView.setText(time > 0 ? dateFormat.format(new Date(time)) : "");
		}
		holder.nameView.setText(name);
		holder.nameView.setTextColor(Main.instance.getResources().getColor(selected ? R.color.selected : R.color.textc));
		// Archive rows keep the empty info; only local rows show permissions.
		holder.infoView.setText(info);
		return view;
	}
}
