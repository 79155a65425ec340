/*
 * Handles taps on the views of the about dialog. One view opens a message dialog titled with the
 * donate string. Another closes the about dialog and opens the help page. Two copy text to the
 * clipboard, and one tries to open a link in another app.
 */
package app.apk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.IOException;

final class AboutClickListener implements android.view.View.OnClickListener {

	final MenuDialog owner;
	private final LayoutDialog dialog;

	AboutClickListener(MenuDialog menudialog, LayoutDialog layoutdialog) {
		super();
		owner = menudialog;
		dialog = layoutdialog;
	}

	@Override
	public final void onClick(View v) {
		LayoutDialog messageDialog;
		switch (v.getId()) {
		case R.id.ok:
			messageDialog = new LayoutDialog(Main.instance, R.style.dialog2, R.layout.dg_message);
			TextView title = (TextView) messageDialog.findViewById(R.id.title);
			title.setText(R.string.donate);
			TextView msg = (TextView) messageDialog.findViewById(R.id.msg);
			msg.setText(new String(new char[]{}));
			messageDialog.show();
			break;
		case R.id.textView1:
			// The about dialog is dismissed before the help page is built, so it closes even when
			// building the help page throws an IOException; that error is shown as a long toast.
			dialog.dismiss();
			try {
				new HelpPage();
			} catch (IOException _ex) {
				Main.toastLongText(_ex.toString());
			}
			break;
		case R.id.qq:
			MenuDialog.copyToClipboard(new String(new char[]{}));
			break;
		case R.id.qun:
			MenuDialog.copyToClipboard(new String(new char[]{}));
			break;
		case R.id.bbs:
			Uri uri = Uri.parse(new String(new char[]{}));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				Main.instance.startActivity(intent);
			} catch (Throwable e) {
				// no app can open the link: copy it instead
				MenuDialog.copyToClipboard(new String(new char[]{}));
			}
			break;
		}
	}
}
