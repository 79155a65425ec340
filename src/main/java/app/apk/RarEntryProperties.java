/*
 * Reads every value from the RarEntry, and for a folder also from the current panel's
 * archiveEntries list. Rows that do not apply are hidden, so one layout serves both files and
 * folders.
 */
package app.apk;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PropertiesDialog for a rar entry: packed sizes, and for a folder the counts and totals of all
 * that is under it. Tapping the name copies it.
 */
public final class RarEntryProperties implements View.OnClickListener {
	public RarEntryProperties(RarEntry entry) {
		LayoutDialog dialog = new LayoutDialog(R.layout.zip_zproperty);
		TextView name = (TextView) dialog.findViewById(R.id.textView0);
		name.setText(entry.getName());
		name.setOnClickListener(this);
		((TextView) dialog.findViewById(R.id.textView4)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(entry.getTime())));
		long size = entry.getSize(), packed = entry.getDataSize();
		if (entry.isDirectory()) {
			int files = 0, folders = 0;
			// A folder's own sizes are replaced by sums over its files; nested folders are counted
			// but add no bytes.
			size = packed = 0;
			for (RarEntry e : Main.currentPanel().pathState.archiveEntries)
				if (e.getName().startsWith(entry.getName() + "/")) {
					if (e.isDirectory()) {
						folders++;
					} else {
						files++;
						size += e.getSize();
						packed += e.getDataSize();
					}
				}
			((TextView) dialog.findViewById(R.id.textView5)).setText(String.valueOf(files));
			((TextView) dialog.findViewById(R.id.textView6)).setText(String.valueOf(folders));
			dialog.findViewById(R.id.tableRow8).setVisibility(View.GONE);
		} else {
			((TextView) dialog.findViewById(R.id.textView7)).setText(Integer.toHexString(entry.getFileCrc()).toUpperCase());
			dialog.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			dialog.findViewById(R.id.tableRow7).setVisibility(View.GONE);
		}
		((TextView) dialog.findViewById(R.id.textView2)).setText(FileIntents.formatSize(size) + "(" + size + ")");
		((TextView) dialog.findViewById(R.id.textView3)).setText(FileIntents.formatSize(packed) + "(" + packed + ")");
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		((ClipboardManager) Main.instance.getSystemService(Context.CLIPBOARD_SERVICE)).setText(((TextView) view).getText().toString().trim());
		Main.toastShort(R.string.copyToClipboard);
	}
}
