/*
 * Options dialog and task state for unpacking an archive. The constructor shows the source path
 * read-only and offers three destinations; onClick resolves the chosen one, creates it, and starts
 * an UncompressThread with an ExtractProgressDialog. The worker reports progress through
 * onProgress and failures through handleError. It asks about existing files through runAndWait,
 * which posts to finishHandler and polls until resume clears waiting. Cancellation comes through
 * run, which clears active so later errors are ignored, removes the partial temp file and closes
 * the progress dialog.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;

public final class UncompressDialog extends Task implements View.OnClickListener,
		ProgressListener {

	File sourceFile;
	String currentName;
	String errorMessage;
	ExtractProgressDialog progressDialog;

	private EditText pathEdit;
	private RadioGroup modeGroup;
	private LayoutDialog optionsDialog;

	FileBrowser settings = Main.currentPanel();

	/**
	 * reportNames is cleared by stopAsking so no further prompts appear. waiting is cleared by
	 * resume.
	 */
	boolean reportNames = true;
	boolean skipExisting = false;
	volatile boolean waiting = false;
	boolean active = true;

	RarArchive archive = null;
	File tempFile;
	FileOutputStream tempStream;
	/**
	 * onProgress adds this count to the current item's bytes to get overall progress.
	 */
	long bytesDone = 0L;

	Handler errorHandler = new UncompressResultHandler(this);
	Handler finishHandler = new UncompressOverwritePromptHandler(this);

	public UncompressDialog(String path) {
		this.sourceFile = new File(path);
		this.optionsDialog = new LayoutDialog(R.layout.zip_uncompress);
		EditText zipEdit = (EditText) optionsDialog.findViewById(R.id.editText2);
		zipEdit.setText(path);
		zipEdit.setCursorVisible(false);
		zipEdit.setFocusable(false);
		zipEdit.setFocusableInTouchMode(false);
		zipEdit.setSelection(path.length());
		modeGroup = (RadioGroup) optionsDialog
				.findViewById(R.id.radioGroup1);
		pathEdit = (EditText) optionsDialog.findViewById(R.id.editText1);
		pathEdit.setText(Main.rootPath);
		RadioButton curDirRadio = (RadioButton) optionsDialog
				.findViewById(R.id.radio1);
		// The label shows the archive name with its last extension cut, so "x.tar.rar" gives
		// "x.tar/".
		curDirRadio
				.setText(String.format(
						Main.getResString(R.string.uncompress_to),
						sourceFile.getName().substring(0,
								sourceFile.getName().lastIndexOf('.'))
								+ "/"));
		optionsDialog.findViewById(R.id.ok).setOnClickListener(this);
		optionsDialog.findViewById(R.id.cancel)
				.setOnClickListener(this);
		optionsDialog.show();
	}

	/**
	 * Acts only while active, so an error arriving after a cancel neither shows a message nor
	 * touches the temp file that run already removed.
	 */
	static void handleError(UncompressDialog dialog, Throwable e) {
		if (dialog.active) {
			dialog.errorMessage = e.getMessage();
			dialog.errorHandler.sendEmptyMessage(1);
			try {
				dialog.tempStream.close();
			} catch (Exception closeError) {
			}
			dialog.tempFile.delete();
		}
	}

	static void stopAsking(UncompressDialog dialog) {
		dialog.reportNames = false;
	}

	static void resume(UncompressDialog dialog) {
		dialog.waiting = false;
	}

	@Override
	public final void onProgress(long current, long total) {
		// Overall percent from finished bytes plus the current item; with bytesDone 500, current
		// 250 and total 1000, it sends 75.
		progressDialog.setProgress((int) ((bytesDone + current) * 100 / total));
	}

	@Override
	public final boolean isDone() {
		return true;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.ok) {
			String letter = null;
			// radio0 extracts into the current panel's path, radio1 into a folder named after the
			// archive inside that path, and radio2 into the typed path.
			switch (modeGroup.getCheckedRadioButtonId()) {
			case R.id.radio0:
				letter = settings.path;
				break;
			case R.id.radio1:
				letter = settings.path
						+ sourceFile.getName().substring(0,
								sourceFile.getName().lastIndexOf('.')) + "/";
				break;
			case R.id.radio2:
				letter = pathEdit.getText().toString();
				break;
			}
			File outputDir = new File(letter);
			// A missing target is created; an existing path that is not a directory is rejected
			// with the same message.
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					Main.toastShort(R.string.create_uncompress_dir_error);
					optionsDialog.dismiss();
					return;
				}
			} else if (!outputDir.isDirectory()) {
				Main.toastShort(R.string.create_uncompress_dir_error);
				optionsDialog.dismiss();
				return;
			}
			progressDialog = new ExtractProgressDialog(this);
			progressDialog.show();
			new UncompressThread(this, letter).start();

		}
		// Reached for both buttons, so the options dialog always closes.
		optionsDialog.dismiss();
	}

	@Override
	public final void run() {
		// Cleared first so that handleError stops acting while cleanup runs.
		this.active = false;
		try {
			tempStream.close();
		} catch (Exception e) {
		}
		if (tempFile != null)
			tempFile.delete();
		Main.inactivePanel().refresh();
		Main.toastShort(R.string.cancelOperation);
		progressDialog.dismiss();
	}

	/**
	 * Blocks the calling thread, checking every 100 ms. waiting is volatile, so the change made by
	 * resume on another thread is seen.
	 */
	public final void runAndWait() {
		this.waiting = true;
		this.finishHandler.sendEmptyMessage(0);
		while (waiting) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

}
