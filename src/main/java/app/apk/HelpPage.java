package app.apk;

import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the help text bundled in the assets in a scrolling dialog.
 */
final class HelpPage {
	HelpPage() throws IOException {
		InputStream in = Main.instance.getAssets().open("help.txt");
		byte[] text = ApkOptionsDialog.readAll(in);
		in.close();
		LayoutDialog dialog = new LayoutDialog(R.layout.dg_help);
		((TextView) dialog.findViewById(R.id.msg)).setText(new String(text, "UTF-8"));
		dialog.show();
	}
}
