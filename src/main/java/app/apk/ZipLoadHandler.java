/*
 * Handles the result of opening a zip. Message 0 shows the entries in owner.zipFiles, jumps to the
 * top and calls reloadCurrent; any other value shows the openfile_f toast. Unlike ZipListHandler,
 * it does not leave select mode.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ZipLoadHandler extends Handler
{
	final FileBrowser owner;
	
	ZipLoadHandler(FileBrowser fb)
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
			owner.adapter.setZipEntries(owner.zipFiles);
			owner.zipFiles.clear();
			owner.adapter.notifyDataSetChanged();
			owner.listView.setSelection(0);
			owner.reloadCurrent();
		}
		else
		{
			Main.toastShort(R.string.openfile_f);
		}
		// The progress view is hidden after both success and failure.
		owner.progressView.setVisibility(View.INVISIBLE);
	}
}
