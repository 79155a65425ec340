/*
 * Runs on the UI thread after a directory load to show its result. It leaves select mode and
 * updates the pane's path description and hint. The buttons and path label change only when
 * Main.leftActive equals isSecondPane. It then moves pendingItems into the adapter, restores the
 * scroll position, hides the progress view and reloads.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class RefreshHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		if (browser.adapter.selectMode)
		{
			browser.adapter.selectMode = false;
			browser.rangeSelecting = false;
			if (Main.leftActive == browser.isSecondPane)
			{
				ToolbarView.setVisibility(View.INVISIBLE);
			}
		}
		if (browser.isSecondPane)
		{
			Main.rightCount.setText(FileUtils.describePath(browser.rootPath));
			Main.rightHintLabel.setText(browser.title);
		}
		else
		{  
			Main.leftCount.setText(FileUtils.describePath(browser.rootPath));
			Main.hintLabel.setText(browser.title);
		}
		if (Main.leftActive == browser.isSecondPane)
		{
			browser.updateButtons();
			Main.pathLabel.setText(browser.path);
		}
		browser.adapter.addItems(browser.pendingItems);
		// pendingItems is emptied once handed to the adapter, so the next load starts from an
		// empty list.
		browser.pendingItems.clear();
		browser.adapter.notifyDataSetChanged();
		browser.restoreScroll();
		browser.progressView.setVisibility(View.INVISIBLE);
		browser.listEnabled = false;
		if (RootCheck.hasError)
		{
			Main.toastShort(R.string.open_f);
		}
		browser.reloadCurrent();
		super.handleMessage(msg);
	}

	RefreshHandler(FileBrowser fileBrowser)
	{
		browser = fileBrowser;
	}

	final FileBrowser browser;
}
