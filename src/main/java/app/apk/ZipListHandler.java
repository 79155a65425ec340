/*
 * Runs on any message once a zip listing is ready. It writes the path label and title, leaves
 * select mode, and passes owner.zipFiles to the adapter before clearing that list. It then hides
 * the progress view and finally calls reloadCurrent.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

/**
 * Refreshes a zip listing and restores the saved scroll, where ZipLoadHandler jumps to the
 * top.
 */
final class ZipListHandler extends Handler
{
	final FileBrowser owner;
	
	ZipListHandler(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		Main.pathLabel.setText(new StringBuffer(owner.pathState.archiveName).append("/").append(owner.pathState.currentPath).toString());
		if (owner.isSecondPane)
		{
			Main.rightCount.setText(owner.title);
		}
		else
		{
			Main.hintLabel.setText(owner.title);
		}
		if (owner.adapter.selectMode)
		{
			// Select mode ends on every refresh, and rangeSelecting is reset with it, so the new
			// entries never appear half-selected.
			owner.adapter.selectMode = false;
			owner.rangeSelecting = false;
			if (Main.leftActive == owner.isSecondPane)
			{
				ToolbarView.setVisibility(View.INVISIBLE);
			}
		}
		
		owner.adapter.setZipEntries(owner.zipFiles);
		owner.zipFiles.clear();
		owner.adapter.notifyDataSetChanged();
		owner.restoreScroll();
		owner.progressView.setVisibility(View.INVISIBLE);
		// reloadCurrent is called only after the new entries, the scroll and the progress view are
		// all settled.
		owner.reloadCurrent();
	}
}
