/*
 * Offers fixed ways to open a file: one MIME type per item, the type guessed from the file name,
 * or this app's own OpenMenuDialog. Every click dismisses the dialog afterwards, except a blocked
 * click on the own opener, which leaves it open.
 */
package app.apk;

import android.view.View;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class OpenWithDialog implements View.OnClickListener {
	/**
	 * Indexes follow the viewIds order, which onClick relies on to map each view to its action.
	 */
	private View[] items = new View[8];
	private File file;
	private LayoutDialog dialog;
	/**
	 * Cleared by the byte constructor, whose byte argument is ignored and only selects that
	 * overload.
	 */
	private boolean nativeAllowed = true;

	public OpenWithDialog(File file) {
		dialog = new LayoutDialog(R.layout.file_open);
		int[] viewIds = new int[] { R.id.w_text, R.id.w_image, R.id.w_video, R.id.w_audio, R.id.w_zip, R.id.w_all, R.id.w_default, R.id.w_own };
		for (int i = 0; i < items.length; i++) {
			View v = dialog.findViewById(viewIds[i]);
			v.setOnClickListener(this);
			items[i] = v;
		}
		this.file = file;
		dialog.show();
	}

	public OpenWithDialog(File file, byte any) {
		this(file);
		nativeAllowed = false;
	}

	@Override
	public final void onClick(View view) {
		if (view == items[0]) {
			FileIntents.openWithMime(file, "text/*");
		}
		else if (view == items[1]) {
			FileIntents.openWithMime(file, "image/*");
		}
		else if (view == items[2]) {
			FileIntents.openWithMime(file, "video/*");
		}
		else if (view == items[3]) {
			FileIntents.openWithMime(file, "audio/*");
		}
		else if (view == items[4]) {
			FileIntents.openWithMime(file, "application/zip");
		}
		else if (view == items[5]) {
			FileIntents.openWithMime(file, "*/*");
		}
		else if (view == items[6]) {
			// The MIME type is looked up from the file name alone, not from the contents.
			FileIntents.openWithMime(file, FileIntents.getMimeType(file.getName()));
		}
		else if (view == items[7]) {
			if (!nativeAllowed) {
				Main.toastShort(R.string.cannot_open_native);
				return;
			}
			new OpenMenuDialog(file);
		}
		dialog.dismiss();
	}
}
