/*
 * Forwards list long-clicks to FileBrowser.handleLongClick with the browser, view and index; its
 * boolean result tells the list whether the event was consumed.
 */
package app.apk;

import android.view.View;
import android.widget.AdapterView;

final class LongClickListener implements AdapterView.OnItemLongClickListener
{
	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int index, long id)
	{
		return FileBrowser.handleLongClick(browser, view, index);
	}

	LongClickListener(FileBrowser fileBrowser)
	{
		browser = fileBrowser;
	}

	final FileBrowser browser;
}
