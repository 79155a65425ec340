/*
 * Shows a finished archive-entry listing on the UI thread, whatever the message holds. It writes
 * the path label and this pane's title, leaves select mode, and passes the entries in
 * owner.archiveFiles to the adapter. It then restores the scroll position and hides the progress
 * view.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

/**
 * Archive-entry counterpart of ZipListHandler. It restores the saved scroll and does not call
 * reloadCurrent.
 */
final class ArchiveListHandler extends Handler
{
	final FileBrowser owner;
	
	ArchiveListHandler(FileBrowser fb)
	{
		this.owner = fb;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// The label is archiveName, a slash, then currentPath; for example "a.apk" and "res" give
		// "a.apk/res".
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
			// Select mode ends on every new listing, and rangeSelecting is reset with it, so no
			// selection state carries over to the new entries.
			owner.adapter.selectMode = false;
			owner.rangeSelecting = false;
			if (Main.leftActive == owner.isSecondPane)
			{
				ToolbarView.setVisibility(View.INVISIBLE);
			}
		}
		owner.adapter.setArchiveEntries(owner.archiveFiles);
		owner.archiveFiles.clear();
		owner.adapter.notifyDataSetChanged();
		owner.restoreScroll();
		owner.progressView.setVisibility(View.INVISIBLE);
	}
}
