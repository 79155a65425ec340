/*
 * Reads a whole file into memory and opens it in the Trans activity, reporting to FileOpener's
 * handler by message code. It sends 1 when starting, 5 with an error text on failure, and 2 once
 * the activity has been started.
 */
package app.apk;

import android.content.Intent;
import android.os.Message;

import bin.editor.Main;
import bin.editor.Trans;

import com.yuewen.mt.R;

import java.io.File;

final class OpenFileTask implements Runnable {

	final FileOpenAction host;
	private final File file;
	private final boolean openForResult;

	OpenFileTask(FileOpenAction host, File file, boolean openForResult) {

		this.host = host;
		this.file = file;
		this.openForResult = openForResult;
	}

	public final void run() {
		try {
			FileOpener.messageHandler.sendEmptyMessage(1);
			byte[] content = FileIntents.readBytes(file);
			ContentHolder v = new ContentHolder(content);
			// The activity gets its data from the shared state set here, so this must happen
			// before the intent is started.
			Trans.setSharedState(new EditCallbacks(this, v, file));
			Intent intent = new Intent(Main.instance, Trans.class);
			// With openForResult, the activity starts under request code 1 so its result returns
			// to Main.instance's onActivityResult.
			if (openForResult) {
				Main.instance.startActivityForResult(intent, 1);
			} else {
				Main.instance.startActivity(intent);
			}

		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = Main.getResString(R.string.out_of_menory);
			FileOpener.messageHandler.sendMessage(msg);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = e.toString();
			FileOpener.messageHandler.sendMessage(msg);
			return;
		}
		FileOpener.messageHandler.sendEmptyMessage(2);
	}

}
