/*
 * Shows a text handed over in the static sourceText in a monospace view and, when canSave is true,
 * offers a menu item that writes the shown text to a file. Callers set both fields before starting
 * the activity; onCreate consumes sourceText and sets it back to null.
 */
package bin.editor;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;

import android.widget.Toast;

public class ViewXmlSrc extends Activity {

	public static String sourceText;
	public static boolean canSave;
	private TextView sourceView;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!Main.created)
			android.os.Process.killProcess(android.os.Process.myPid());
		else {
			setContentView(R.layout.act_xml_src);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			sourceView = (TextView) findViewById(R.id.editText2);
			sourceView.setTypeface(Typeface.MONOSPACE);
			sourceView.setText(sourceText);
			// Clearing it releases the string once it is shown, so a later start needs a new
			// value.
			sourceText = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (canSave)
			menu.add(0, R.string.save_src, 0, R.string.save_src);
		// Returning canSave also keeps the menu from opening when saving is off.
		return canSave;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Saves the shown source next to the edited file as <name>_src.<ext>
		String path = Main.currentPanel().path,
				fileName = ListTextEditor.currentFile.getName();
		// For "strings.xml" this saves "strings_src.xml" in the current panel's folder, and for
		// "strings" "strings_src".
		int index = fileName.lastIndexOf('.');
		if (index < 0)
			index = fileName.length();
		File nameFile = new File(path, new StringBuilder(fileName.substring(0, index)).append("_src")
				.append(fileName.substring(index)).toString());
		// A directory with the target name fails the save; an existing file is deleted and written
		// again.
		if (nameFile.exists()) {
			if (nameFile.isDirectory()) {
				Toast.makeText(this, R.string.save_f, Toast.LENGTH_SHORT).show();
				return true;
			} else nameFile.delete();
		}
		FileOutputStream s = null;
		try {
			s = new FileOutputStream(nameFile);
			// getBytes() encodes with the platform default charset.
			s.write(sourceView.getText().toString().getBytes());
			s.flush();
			s.close();
			Toast.makeText(this, new StringBuilder(getString(R.string.saved_to)).append(nameFile.getPath()).toString(),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// On any failure the stream is closed, errors from that close are ignored, and a
			// failure toast is shown.
			if (s != null)
				try {
					s.close();
				} catch (Exception x) {
				}
			Toast.makeText(this, R.string.save_f, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
