/*
 * Handles the result of opening an archive. Message 0 means the sorted entries in
 * owner.archiveFiles are ready; any other value shows the openfile_f toast. Unlike
 * ArchiveListHandler, it does not leave select mode and it jumps to the top.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ArchiveLoadHandler extends Handler
{
	final FileBrowser owner;
	
	ArchiveLoadHandler(FileBrowser fb)
	{
		this.owner = fb;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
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
			owner.adapter.setArchiveEntries(owner.archiveFiles);
			owner.archiveFiles.clear();
			owner.adapter.notifyDataSetChanged();
			owner.listView.setSelection(0);
		}
		else
		{
			Main.toastShort(R.string.openfile_f);
		}
		// Hiding the progress view in both branches means a failed open does not leave it showing.
		owner.progressView.setVisibility(View.INVISIBLE);
	}
}
