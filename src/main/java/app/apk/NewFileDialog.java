/*
 * Dialog that reads a name and creates an empty file, or a folder when radio1 is checked, inside
 * the current panel's path. On success it selects the new name and reloads the panel.
 */
package app.apk;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.io.IOException;

/**
 * Asks for a name and creates an empty file or a folder of that name in the current panel.
 */
public final class NewFileDialog implements View.OnClickListener
{
	private final LayoutDialog dialog = new LayoutDialog(R.layout.dg_newfile);

	public NewFileDialog()
	{
		dialog.findViewById(R.id.ok).setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// Any other button, cancel included, only closes the dialog; a failed check returns early
		// and leaves the dialog open for another try.
		if (v.getId() == R.id.ok)
		{
			String name = ((EditText) dialog.findViewById(R.id.editText1)).getText().toString();
			FileBrowser panel = Main.currentPanel();
			File file = new File(panel.path, name);
			if (name.length() == 0)
			{
				Main.toastShort(R.string.name_empty);
				return;
			}
			if (file.exists())
			{
				Main.toastShort(R.string.file_exists);
				return;
			}
			boolean folder = ((RadioButton) dialog.findViewById(R.id.radio1)).isChecked();
			boolean made;
			try
			{
				// An IOException is treated the same as a false result.
				made = folder ? file.mkdir() : file.createNewFile();
			}
			catch (IOException e)
			{
				made = false;
			}
			if (!made)
			{
				Main.toastShort(R.string.new_f);
				return;
			}
			panel.selectedNames.add(name);
			panel.reload();
		}
		dialog.dismiss();
	}
}
