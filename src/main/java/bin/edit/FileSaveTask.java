/*
 * Saves text to a file in the background and reports the result on the UI thread. doInBackground
 * takes four values, path, encoding, line ending and content, and passes them to saveFile.
 * saveFile renames any existing file to path.bak, writes the new file through writeText, and
 * returns the path, or null on failure. When the parent folder is not writable and root is
 * enabled, the mount and folder are opened for the write and restored afterwards. onPostExecute
 * dismisses the dialog, toasts and runs postRunnable on success when one was given, or toasts an
 * error.
 */
package bin.edit;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import bin.editor.App;

import com.yuewen.mt.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import app.apk.FileUtils;
import app.apk.LoadingDialog;
import app.apk.RootCheck;
import app.apk.RootFileUtils;
import app.apk.SecureFile;
import android.widget.Toast;

public final class FileSaveTask extends AsyncTask {
	/**
	 * Set to null by the constructor; onPreExecute runs it only when it has been set.
	 */
	Runnable preRunnable = null;
	Runnable postRunnable = null;
	Activity activity;
	private LoadingDialog progressDialog;

	public FileSaveTask(Activity activity, Runnable postRunnable) {
		this.activity = activity;
		this.preRunnable = null;
		this.postRunnable = postRunnable;


	}

	/**
	 * Returns destPath on success, or null when the backup step fails or writing throws.
	 */
	private String saveFile(
			CharSequence[] args) {
boolean result=false;
String destPath =  (String) args[0];
		String encoding = (String) args[1];

		String lineEnding = (String) args[2];
		CharSequence content = args[3];

		File dest = new File(destPath);
		SecureFile dirNoWritePermission = null;
		boolean prepare = false;
		String prepare_mout = null;
		boolean restore = false;
		boolean mountWritable =false;
		File parentFile = dest.getParentFile();
		// Root steps run only for a parent folder that is not writable; the prepare and restore
		// flags tell finally to undo them.
		if (!parentFile.canWrite()) {

			if (!RootCheck.rootChecked) {
				RootCheck.check();
			}
			if (RootCheck.rootEnabled) {
				prepare = true;
				FileUtils.prepareMount();
				prepare_mout = FileUtils.getMountPoint(parentFile.getPath());
				mountWritable = FileUtils.isWritable(prepare_mout);

				if (!mountWritable) {
					FileUtils.setWritable(prepare_mout, true);
				}

				dirNoWritePermission = new SecureFile(parentFile);
				restore = true;
			}
		}
		try {
			if (dest.exists()) {
				result = false;
				// Any older .bak is deleted first; if that deletion or the rename fails, result
				// stays false and the file is not written.
				File bak = new File(destPath + ".bak");

				if ((!bak.exists()) || (bak.delete())) {
					result = dest.renameTo(bak);
				}
			} else {

				result = true;
			}

			if (result) {
				FileOutputStream os = new FileOutputStream(new File(destPath));
				try {
					writeText(os, encoding, lineEnding, content);
				} finally {
					os.close();
				}


				// After a successful write the file is made world-accessible and, when media
				// scanning is enabled, passed to the media scanner as text/plain.
				RootFileUtils.makeWorldAccessible(destPath);


				if (App.mediaScanEnabled) {

					MediaScannerConnection.scanFile(this.activity, new String[]{destPath}, new String[]{"text/plain"}, null);
				}

				return destPath;
			}
		} catch (Exception exception) {
			// On failure the backup is renamed back to destPath, bringing back the previous
			// contents when a backup exists.
			File bak = new File(destPath + ".bak");
			bak.renameTo(new File(destPath));
			exception.printStackTrace();
		}
		finally {
			// Undoes the mount and folder changes made above, on success and on failure alike.
			if (prepare) {


				if (restore) {
					dirNoWritePermission.restore();

					if (!mountWritable) {
						FileUtils.setWritable(prepare_mout, false);
					}
				}
			}


		}

		return null;
	}

	/**
	 * Every '\n' is written as newLine. UTF-16 and UTF-32 output starts with a U+FEFF mark, which
	 * the encoder named exactly UTF-16 writes itself.
	 */
	private static void writeText(OutputStream output, String encoding, String newLine, CharSequence text)
			throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, Charset.forName(encoding)), 65536);
		if ((encoding.startsWith("UTF-16") && !encoding.equals("UTF-16")) || (encoding.startsWith("UTF-32"))) {
			writer.write(65279);
		}
		int len = text.length();
		// The text is taken in slices of at most 4096 characters, so only one slice at a time is
		// turned into a String.
		for (int i = 0; i < len; ) {
			int readLen = Math.min(4096, len - i);
			String s = text.subSequence(i, i + readLen).toString();
			int start = 0;
			for (; start < readLen; ) {
				// For example with newLine "\r\n", the slice "a\nb" writes "a", then "\r\n", then
				// "b".
				int newLinePos = s.indexOf(10, start);
				if (newLinePos == -1) {
					if (start != readLen) {
						writer.write(s, start, readLen - start);
					}
					newLinePos = readLen;
				} else {
					if (start != newLinePos) {
						writer.write(s, start, newLinePos - start);
					}
					writer.write(newLine);
				}
				// start moves past each newline; with none left it becomes readLen + 1, which ends
				// the slice.
				start = newLinePos + 1;
			}

			i += readLen;
		}

		writer.close();
	}


	protected final Object doInBackground(Object[] args) {
		return saveFile((CharSequence[]) args);
	}

	protected final void onPostExecute(Object result) {
		String path = (String) result;
		// The dialog is null here when showing it failed in onPreExecute.
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {
			}
			this.progressDialog = null;
		}
		if (path != null) {
			if (this.postRunnable != null) {

				Toast.makeText(this.activity, R.string.save_s, Toast.LENGTH_SHORT).show();
				this.postRunnable.run();
			}
		} else {
			Toast.makeText(this.activity, R.string.save_f, Toast.LENGTH_LONG).show();
		}

		this.activity = null;
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		if (this.preRunnable != null) {
			this.preRunnable.run();
		}
		// A dialog that cannot be shown is dropped, and the save still runs without it.
		try {
			this.progressDialog = new LoadingDialog(this.activity);
			this.progressDialog.setTitle(R.string.saving);
			this.progressDialog.show();
		} catch (Exception e) {
			this.progressDialog = null;
		}
	}
}
