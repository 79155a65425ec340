/*
 * Edits a colour resource value as four channels. The constructor splits the entry's packed ARGB
 * int across the sliders, each slider move rebuilds that int for the preview, and OK writes it
 * back to the table and refreshes the list. The dialog shows itself as soon as it is built.
 */
package bin.editor;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yuewen.mt.R;

import app.apk.ArscEntry;
import app.apk.LayoutDialog;
import app.apk.ResourceTable;

/**
 * Alpha, red, green and blue sliders over a preview; OK writes the colour into the table.
 */
final class ColorPickerDialog extends LayoutDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private final ArscList list;
	private final ResourceTable table;
	private final ArscEntry entry;
	private final SeekBar[] bars = new SeekBar[4];
	private final TextView preview;

	ColorPickerDialog(Context context, ArscList list, ResourceTable table, ArscEntry entry) {
		super(context, R.style.dialog, R.layout.color_picker);
		this.list = list;
		this.table = table;
		this.entry = entry;
		((TextView) findViewById(R.id.title)).setText(entry.getParent().getSpecName());
		preview = (TextView) findViewById(R.id.preview);
		int[] ids = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4};
		for (int i = 0; i < 4; i++) {
			bars[i] = (SeekBar) findViewById(ids[i]);
			// Slider i takes byte 3 - i, alpha first: for 0x80FF2010 the sliders get 0x80, 0xFF,
			// 0x20 and 0x10.
			bars[i].setProgress(entry.getData() >>> (24 - 8 * i) & 0xFF);
			bars[i].setOnSeekBarChangeListener(this);
		}
		// Fills the preview once, before any slider moves.
		onProgressChanged(null, 0, false);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		show();
	}

	private int color() {
		int color = 0;
		// Shifts in each channel in slider order, rebuilding the ARGB layout that the constructor
		// split.
		for (SeekBar bar : bars)
			color = color << 8 | bar.getProgress();
		return color;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		preview.setBackgroundColor(color());
		preview.setText(Integer.toHexString(color()));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			entry.setData(table, color());
			list.modified = true;
			list.refreshList();
		}
		dismiss();
	}
}
