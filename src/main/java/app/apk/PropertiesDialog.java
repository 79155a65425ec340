/*
 * Fills a properties dialog for one archive entry. Every entry shows its name, its time and two
 * sizes, each as formatted text with the byte count in brackets. Files also show their CRC, and
 * folders show counts of the files and folders under them. Tapping the name copies it to the
 * clipboard.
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

public final class PropertiesDialog implements View.OnClickListener {
	public PropertiesDialog(ArchiveEntry archiveEntry) {
		final LayoutDialog layoutDialog = new LayoutDialog(R.layout.zip_zproperty);
		// The texts indices follow this array: 0 name, 1 size, 2 compressed size, 3 time, 4 file
		// count, 5 folder count, 6 CRC.
		final int[] ids = new int[] { R.id.textView0, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6,
				R.id.textView7 };
		final TextView[] texts = new TextView[ids.length];

		for (int i = 0; i < ids.length; i++) {
			texts[i] = (TextView) layoutDialog.findViewById(ids[i]);
		}

		texts[0].setText(archiveEntry.getName());
		texts[0].setOnClickListener(this);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(archiveEntry.getTime());
		texts[3].setText(format.format(date));

		if (archiveEntry.isDirectory()) {
			final ArchiveEntry[] entrynames = Main.currentPanel().pathState.entries;
			long size = 0;
			// numberd starts at -1 because the folder's own entry matches its prefix too. For
			// "res/" with entries "res/", "res/a/" and "res/a/x.png", this gives 1 folder and 1
			// file.
			int numberf = 0, numberd = -1;
			long compressedSize = 0;
			for (ArchiveEntry e : entrynames) {
				// The prefix match is case-sensitive and only files add to the sizes, so a
				// folder's size is the total of the files under it.
				if (e.getName().startsWith(archiveEntry.getName())) {
					if (e.isDirectory()) {
						numberd++;
					} else {
						numberf++;
						size += e.getSize();
						compressedSize += e.getCompressedSize();
					}
				}
			}

			texts[1].setText(new StringBuffer(FileIntents.formatSize(size)).append("(").append(size).append(")").toString());
			texts[2].setText(new StringBuffer(FileIntents.formatSize(compressedSize)).append("(").append(compressedSize).append(")").toString());
			// 目录修改为包含的目录和文件数目
			texts[4].setText(String.valueOf(numberf));
			texts[5].setText(String.valueOf(numberd));
			layoutDialog.findViewById(R.id.tableRow8).setVisibility(View.GONE);
		} else {
			texts[1].setText(new StringBuffer(FileIntents.formatSize(archiveEntry.getSize())).append("(").append(archiveEntry.getSize())
					.append(")").toString());
			texts[2].setText(new StringBuffer(FileIntents.formatSize(archiveEntry.getCompressedSize())).append("(")
					.append(archiveEntry.getCompressedSize()).append(")").toString());
			// The CRC is shown as upper-case hex.
			texts[6].setText(Long.toHexString(archiveEntry.getCrc()).toUpperCase());
			layoutDialog.findViewById(R.id.tableRow6).setVisibility(View.GONE);
			layoutDialog.findViewById(R.id.tableRow7).setVisibility(View.GONE);
		}

		layoutDialog.show();
	}

	/**
	 * texts[0] is the view this class registers, so a tap copies the entry name, trimmed.
	 */
	public final void onClick(View view) {
		TextView textView = (TextView) view;
		String text = textView.getText().toString();
		ClipboardManager clipboardManager = (ClipboardManager) Main.instance.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text.trim());
		Main.toastShort(R.string.copyToClipboard);
	}
}
