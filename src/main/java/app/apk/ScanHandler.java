/*
 * Handles a load result on the handler's thread. Message 0 updates the path and title labels,
 * leaves select mode and gives the loaded entries to the adapter; any other message shows a
 * failure toast. The progress view is hidden in both cases.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

final class ScanHandler extends Handler {
	final FileBrowser task;

	ScanHandler(FileBrowser task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			Main.pathLabel.setText(new StringBuffer(task.pathState.archiveName).append("/").append(task.pathState.currentPath).toString());
			if (task.isSecondPane) {
				Main.rightCount.setText(task.title);
			}
			else {
				Main.hintLabel.setText(task.title);
			}
			// Leaving select mode also ends any range selection, so the new list starts with none.
			if (task.adapter.selectMode) {
				task.adapter.selectMode = false;
				task.rangeSelecting = false;
				if (Main.leftActive == task.isSecondPane) {
					ToolbarView.setVisibility(View.INVISIBLE);
				}
			}
			// The list is cleared after being handed to the adapter, ready for the next load.
			if (task.pathState.type == 1) {
				task.adapter.setZipEntries(task.zipFiles);
				task.zipFiles.clear();
			} else {
				task.adapter.setArchiveEntries(task.archiveFiles);
				task.archiveFiles.clear();
			}
			task.adapter.notifyDataSetChanged();
		}
		else {
			Main.toastShort(R.string.openfile_f);
		}
		task.progressView.setVisibility(View.INVISIBLE);
	}
}
