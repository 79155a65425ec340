package app.apk;

/**
 * Lists owner.path in the background. Message 0 is sent only when the new listing differs from
 * localList in count, name, dateText or size.
 */
final class DirectoryScanThread extends Thread
{
	final FileBrowser owner;
	
	DirectoryScanThread(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public final void run()
	{
		// homeLoaded stays true while the scan runs and is reset on both outcomes.
		owner.homeLoaded = true;
		FileListResult list = FileIntents.listDirectory(owner.path, owner);
		boolean changed;
		owner.pendingItems = list.items;
		// sorted as the shown list is, so an unchanged folder compares equal
		owner.sortList(list);
		changed = false;
		// the list is only rebuilt when the new listing differs from the shown one
		if (owner.pendingItems.size() == owner.localList.size())
		{
			int size = owner.pendingItems.size();
			for (int i = 0; i < size; i++)
			{
				FileItem sv;
				FileItem fi;
				try
				{
					sv = (FileItem)owner.pendingItems.get(i);
					fi = (FileItem)owner.localList.get(i);
					if (!sv.name.equals(fi.name))
					{
						changed = true;
						break;
					}
					if (sv.dateText.equals(fi.dateText))
						if (sv.size == fi.size)
							continue;
					changed = true;
					break;
				}
				catch (IndexOutOfBoundsException ioob)
				{
					// An index error ends the comparison and leaves changed as it was.
					break;
				}
			}
		}
		else
			changed = true;
		if (changed)
		{
			owner.prepareThumbnails();
			owner.homeLoaded = false;
			owner.handler.sendEmptyMessage(0);
		}
		else
		{
			owner.pendingItems.clear();
			owner.homeLoaded = false;
		}
	}
}
