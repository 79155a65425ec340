/*
 * Starts removing entries as soon as it is constructed. The result handler and the progress dialog
 * are set up before the worker starts, because RemoveWorker reads them along with the current
 * panel and writes any error text to path.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.util.List;

public final  class RemoveTask {
	FileBrowser archive = Main.currentPanel();
	FileBrowser otherPanel = Main.inactivePanel();

	ZipProgressDialog progress;
	Handler handler;

	String path;

	public RemoveTask(List excludes) {
		handler = new DeleteResultHandler(this);
		progress = new ZipProgressDialog(R.string.remove);
		progress.show();
		new RemoveWorker(this, excludes).start();
	}
}
