/*
 * Progress dialog for an extraction task, built from the zip_rardeal layout with a title, a
 * file-name line, percent text and a cancel button. Updates go through Handler messages rather
 * than touching the views directly. setProgress carries the percent as the message code, and
 * setFileName stores the name in a field before signaling.
 */
package app.apk;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuewen.mt.R;

public final class ExtractProgressDialog {

	public boolean canceled = false;

	final Task owner;
	private LayoutDialog dialog;
	TextView msgView;
	TextView percentView;
	ProgressBar progressBar;
	String fileName;

	private Handler fileHandler = new ExtractFileNameHandler(this);
	private Handler progressHandler = new ExtractPercentHandler(this);

	public ExtractProgressDialog(Task owner) {
		this.owner = owner;
		dialog = new LayoutDialog(R.layout.zip_rardeal, true);
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
		msgView = (TextView) dialog.findViewById(R.id.msg);
		percentView = (TextView) dialog.findViewById(R.id.textView1);
		((TextView) dialog.findViewById(R.id.title))
				.setText(R.string.uncompressing);
		msgView.setText(R.string.preparing);
		percentView.setText("0%");
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new ProgressCancelListener(this));
	}

	public final void dismiss() {
		dialog.dismiss();
	}

	public final void setProgress(int progress) {
		progressHandler.sendEmptyMessage(progress);
	}

	public final void setFileName(String fileName) {
		// The field is set before the message is sent, so the handler reads the new name.
		this.fileName = fileName;
		fileHandler.sendEmptyMessage(0);
	}

	public final void show() {
		dialog.show();
	}

}
