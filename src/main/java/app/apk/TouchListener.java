/*
 * Before passing a touch on to ListTouchListener, turns on the adapter's select mode if the
 * toolbar has one pending, and makes this browser's pane the active panel in Main.
 */
package app.apk;

import android.view.MotionEvent;
import android.view.View;

import bin.editor.Main;

final class TouchListener extends ListTouchListener
{
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (ToolbarView.pendingSelect)
		{
			browser.adapter.selectMode = true;
			ToolbarView.pendingSelect = false;
		}
		Main main = Main.instance;
		Main.switchPanel(browser.isSecondPane);
		return super.onTouch(view, event);
	}

	TouchListener(FileBrowser fileBrowser, FileBrowser fileBrowser1, ListItemCallback callback)
	{
		super(fileBrowser1, callback);
		browser = fileBrowser;
	}

	final FileBrowser browser;
}
