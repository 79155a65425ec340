/*
 * Starts adding one local file to the archive open in the current panel: it shows a progress
 * dialog and starts an AddFileThread, which reports back through handler.
 */
package app.apk;

import android.os.Handler;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class AddFileTask {
	public AddFileTask(File file, ArchiveEntry entry){
		progressDialog.show();
		AddFileThread addFileThread=new AddFileThread(this, file, entry);
		addFileThread.start();
	  }
	  
    /**
     * Field initializers run before the constructor body, so store, handler and progressDialog
     * exist before show() and the thread start.
     */
    FileBrowser store=Main.currentPanel();
	private int pathLength=store.path.length();
	Handler handler=new UpdateResultHandler(this);
	ZipProgressDialog progressDialog=new ZipProgressDialog(R.string.add);
	String zipPath;
}
