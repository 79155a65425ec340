/*
 * Creates symbolic links through a root shell with ln -s. One constructor asks for a link name and
 * links a single target into a directory. The other shows a progress dialog and starts an
 * ApplyThread for a batch of files; its status text reaches msgView through LinkMessageHandler.
 * Success means the command printed nothing and RootCheck.hasError is clear.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class SymlinkDialog implements View.OnClickListener
{
	// links sourceDir + name at destDir + name; true when the shell reported no error
	static boolean createLink(String name, String sourceDir, String destDir)
	{
		// Each path is wrapped in single quotes, with every embedded quote written as '\'' so the
		// shell reads it literally; e.g. dir "/a/" and name "x'y" give '/a/x'\''y'.
		return RootCheck.runCommand((new StringBuffer("ln -s '")).append((sourceDir + name).replace("'", "'\\''")).append("' '").append((destDir + name).replace("'", "'\\''")).append("'").toString()).length() <= 0 && !RootCheck.hasError;
	}

	@Override
	public void onClick(View v)
	{
		if (v != okButton)
		{
			dialog.dismiss();
		}
		else
		{
			// An existing name is refused with a toast, and the dialog stays open so another name
			// can be entered.
			if (RootFileUtils.pathExists(linkDir + nameEdit.getText().toString()))
			{
				Main.toastShort(R.string.link_exists);
			}
			else
			{
				if (RootCheck.runCommand((new StringBuffer("ln -s '")).append(linkTarget.replace("'", "'\\''")).append("' '").append((linkDir + nameEdit.getText().toString()).replace("'", "'\\''")).append("'").toString()).length() > 0 || RootCheck.hasError)
				{
					Main.toastShort(R.string.link_f2);
				}
				else
				{
					// Both panels are refreshed because either may show the new link.
					Main.currentPanel().refresh();
					Main.inactivePanel().refresh();
					Main.toastShort(R.string.link_s);
				}
				dialog.dismiss();
			}
		}
	}
	public SymlinkDialog(String source, String dest)
	{
		linkTarget = source;
		linkDir = dest;
		dialog = new LayoutDialog(R.layout.file_rename, true);
		((TextView)dialog.findViewById(R.id.title)).setText(Main.getResString(R.string.link_name));
		okButton = dialog.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		nameEdit = (EditText)dialog.findViewById(R.id.editText1);
		// The name field starts as "new_" followed by the source string, to be edited before
		// pressing OK.
		nameEdit.setText((new StringBuilder("new_")).append(source).toString());
		dialog.show();
	}

	public SymlinkDialog(String files[], String sourceDir, String destDir)
	{
		dialog = new LayoutDialog(R.layout.dg_deal, false);
		msgView = (TextView)dialog.findViewById(R.id.msg);
		titleView = (TextView)dialog.findViewById(R.id.title);
		titleView.setText(R.string.linking);
		dialog.show();
		messageBuffer = new StringBuffer();
		handler = new LinkMessageHandler(this);
		(new ApplyThread(this, files, sourceDir, destDir)).start();
	}

	private String linkTarget;
	private String linkDir;
	private EditText nameEdit;
	private View okButton;
	LayoutDialog dialog;
	String message;
	StringBuffer messageBuffer;
	Handler handler;
	TextView titleView;
	TextView msgView;

}
