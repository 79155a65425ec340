/*
 * Routes list item actions to the browser. Both kinds enter select mode and show its toolbar if
 * needed, then forward the index to onItemClick; a non-pressed action also toggles select mode
 * unless a range selection is under way.
 */
package app.apk;

import android.view.View;

final class ItemClickCallback implements ListItemCallback
{
	@Override
	public void onItemAction(View view, int index, boolean pressed)
	{
		if (!pressed){
			if (!browser.adapter.selectMode)
			{
				browser.adapter.selectMode = true;
				ToolbarView.showSelectionMode();
			}
			if (browser.rangeSelecting){
			}
			else{
				browser.toggleSelectMode();
			}
			browser.onItemClick(null, view, index, 0L);
		}else {			
			if (!browser.adapter.selectMode)
			{
				browser.adapter.selectMode = true;
				ToolbarView.showSelectionMode();
			}
			browser.onItemClick(null, view, index, 0L);
		}
	}

	@Override
	public boolean canSelect(int index)
	{
		// Only the ".." entry is refused; modes other than 0, 1 and 2 leave the name null, so
		// every index passes.
		String filename = null;
		if (browser.adapter.listMode == 0)
		{
			filename = ((FileItem)browser.localList.get(index)).name;
		}
		else if (browser.adapter.listMode == 1)
		{
			filename = ((ArchiveEntry)browser.zipList.get(index)).getName();
		}
		else if (browser.adapter.listMode == 2)
		{
			filename = ((RarEntry)browser.archiveList.get(index)).getName();
		}
		return !"..".equals(filename);
	}

	ItemClickCallback(FileBrowser fileBrowser)
	{
		browser = fileBrowser;
	}

	final FileBrowser browser;
}
