/*
 * load opens the APK and scans its .xml entries on a new thread. It keeps as a TransItem each
 * entry over 16 bytes whose first little-endian int matches the expected header and which has
 * string keys. The result goes back through a Handler made in load, so load must run on a thread
 * with a Looper. There the loading dialog closes and runTrans runs, or a toast shows the error or
 * the empty result.
 */
package app.apk;

import android.os.Handler;
import android.widget.Toast;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Reads an APK's binary XML files on a thread and keeps those with text to translate as items;
 * runTrans then shows them.
 */
abstract class ApkTransBase {
	ZipArchive archive;
	final List items = new ArrayList();

	public void load(final File apk) {
		final LoadingDialog dialog = new LoadingDialog();
		dialog.setMessage(Main.getResString(R.string.deal_ing));
		dialog.show();
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				String error = null;
				try {
					archive = new ZipArchive(apk);
					for (Enumeration e = archive.getEntries(); e.hasMoreElements();) {
						ArchiveEntry entry = (ArchiveEntry) e.nextElement();
						if (entry.isDirectory() || !entry.getName().endsWith(".xml"))
							continue;
						byte[] data = ApkOptionsDialog.readAll(archive.getInputStream(entry));
						if (data.length > 16 && ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(0) == 0x00080003) {
							TransItem item = new TransItem(entry.getName(), data);
							if (item.getStringKeys().length != 0)
								items.add(item);
						}
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final String message = error != null ? error : items.isEmpty() ? Main.getResString(R.string.no_data) : null;
				handler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (message == null) {
							runTrans();
							return;
						}
						Toast.makeText(Main.instance, message, Toast.LENGTH_SHORT).show();
						try {
							// On success the archive stays open for runTrans; it is released only
							// here, after an error or an empty scan.
							if (archive != null)
								archive.release();
						} catch (Exception e) {
						}
					}
				});
			}
		}.start();
	}

	protected abstract void runTrans();
}
