/*
 * Reads both static files as UTF-8 and splits each into lines. It then adds one DiffView row per
 * line index, pairing line i of the first file with line i of the second.
 */
package bin.editor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.apk.FileIntents;

import com.yuewen.mt.R;

import java.io.File;

/**
 * Text compare: the two files side by side, line against line, each pair drawn by a DiffView.
 */
public class TextContrast extends Activity {
	/**
	 * Both must be set before the activity starts, since onCreate reads their names at once.
	 */
	public static File firstFile;
	public static File secondFile;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contrast);
		((TextView) findViewById(R.id.textView1)).setText(firstFile.getName());
		((TextView) findViewById(R.id.textView2)).setText(secondFile.getName());
		String[] left, right;
		try {
			// The pattern \r?\n accepts both line-ending styles, and the -1 limit keeps trailing
			// empty lines, so "a\n" gives "a" and "".
			left = new String(FileIntents.readBytes(firstFile), "UTF-8").split("\r?\n", -1);
			right = new String(FileIntents.readBytes(secondFile), "UTF-8").split("\r?\n", -1);
		} catch (Exception e) {
			Toast.makeText(this, R.string.openfile_f, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LinearLayout list = (LinearLayout) findViewById(R.id.list);
		// Runs to the longer file's length. With 3 and 5 lines, rows 3 and 4 get null on the left.
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			DiffView row = new DiffView(this);
			row.setTexts(i < left.length ? left[i] : null, i < right.length ? right[i] : null);
			list.addView(row);
		}
	}
}
