package app.apk;

import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the help text bundled in the assets in a scrolling dialog.
 */
final class HelpPage {
	HelpPage() throws IOException {
		InputStream in = Main.instance.getAssets().open("help.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		LayoutDialog dialog = new LayoutDialog(R.layout.dg_help);
		((TextView) dialog.findViewById(R.id.msg)).setText(out.toString("UTF-8"));
		dialog.show();
	}
}
