/*
 * Handles the buttons of a file option dialog: tag "1" hands the path to the ExcuSh activity as
 * its script, tag "2" opens the file in the editor, and any click dismisses the dialog.
 */
package app.apk;

import android.content.Intent;
import android.view.View;

import bin.editor.ExcuSh;
import bin.editor.Main;

import java.io.File;

final class FileOptionClickListener implements android.view.View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		if ("1".equals(v.getTag()))
		{
			ExcuSh.scriptPath = path;
			Intent i = new Intent(Main.instance, ExcuSh.class);
			if (forResult)
			{
				// With forResult, the result comes back to Main.instance's onActivityResult under
				// request code 2.
				Main.instance.startActivityForResult(i, 2);
			}
			else
			{
				Main.instance.startActivity(i);
			}
		}
		else
		{
			if ("2".equals(v.getTag()))
			{
				FileIntents.openInEditor(new File(path), forResult);
			}
		}
		dialog.dismiss();
	}

	FileOptionClickListener(String path, boolean forResult, LayoutDialog dialog)
	{
		this.path = path;
		this.forResult = forResult;
		this.dialog = dialog;
	}

	private final boolean forResult;
	private final LayoutDialog dialog;
	private final String path;
}
