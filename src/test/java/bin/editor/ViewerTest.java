/*
 * Robolectric tests that open image, sound and font files from the app's file list and drive each
 * viewer by touch and by the main looper's clock. Each test fills a temporary folder, starts the
 * app on it and taps a row, using helpers inherited from AppTest. The static helpers here write
 * PNG and WAV fixtures, send single touch events and advance time. Playback and layout happen only
 * as the looper runs, so every check after an action waits or advances time first.
 */
package bin.editor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import app.apk.ThumbnailView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes Bitmap encoding and decoding real, so the decoded width of b.png can be
 * checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTest {

	/**
	 * Writes a solid red PNG of w by h pixels; PNG is lossless, so the quality value of 100 has no
	 * effect.
	 */
	private static void png(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Uses t as both down time and event time with meta state 0, and recycles the pooled event
	 * once it has been dispatched.
	 */
	private static void touch(View v, int action, float x, float y, long t) {
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Moves the main looper's clock on by ms and runs every task that falls due on the way.
	 */
	private static void later(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void imageOpensGalleryOfFolderSwipesAndZooms() throws Exception {
		File dir = tmp.newFolder("pics");
		png(new File(dir, "a.png"), 20, 10);
		png(new File(dir, "b.png"), 40, 30);
		png(new File(dir, "c.PNG"), 30, 40);
		write(new File(dir, "broken.jpg"), "not an image");
		write(new File(dir, "notes.txt"), "x");
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "b.png"));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoViewer.class.getName(), intent.getComponent().getClassName());
		PhotoViewer viewer = Robolectric.buildActivity(PhotoViewer.class, intent).setup().visible().get();
		Gallery gallery = (Gallery) viewer.findViewById(R.id.gallery);
		TextView label = (TextView) viewer.findViewById(R.id.msg);
		// The selected view exists only after the gallery has laid out its children.
		waitUntil(() -> gallery.getSelectedView() != null);
		// a.png, b.png, broken.jpg, c.PNG: the text file is left out; a broken image shows the placeholder
		assertEquals(4, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("b.png\n40x30", label.getText().toString());
		ThumbnailView shown = (ThumbnailView) gallery.getSelectedView();
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// double tap zooms to 2.5x in a short animation, a second double tap zooms back out
		int cx = gallery.getWidth() / 2, cy = gallery.getHeight() / 2;
		// Each round is two taps 50 ms long with 100 ms between them, close enough to count as a
		// double tap; later(400) then lets the zoom animation and the double-tap window end before
		// the next round.
		for (float scale : new float[] { 2.5f, 1f }) {
			long t = SystemClock.uptimeMillis();
			touch(gallery, MotionEvent.ACTION_DOWN, cx, cy, t);
			touch(gallery, MotionEvent.ACTION_UP, cx, cy, t + 50);
			touch(gallery, MotionEvent.ACTION_DOWN, cx, cy, t + 150);
			touch(gallery, MotionEvent.ACTION_UP, cx, cy, t + 200);
			waitUntil(() -> Math.abs(shown.getScale() - scale) < 0.01f);
			later(400);
		}

		// a drag to the left by more than half an image shows the next one, its name and size
		long t = SystemClock.uptimeMillis();
		int w = gallery.getWidth();
		// The pointer travels from 80% to 20% of the width, 60% in all, which is more than half an
		// image.
		touch(gallery, MotionEvent.ACTION_DOWN, w * 0.8f, cy, t);
		touch(gallery, MotionEvent.ACTION_MOVE, w * 0.5f, cy, t + 50);
		touch(gallery, MotionEvent.ACTION_MOVE, w * 0.2f, cy, t + 100);
		// Repeating the last position 900 ms later leaves the pointer still when lifted, so the
		// move rests on distance rather than speed.
		touch(gallery, MotionEvent.ACTION_MOVE, w * 0.2f, cy, t + 1000);
		touch(gallery, MotionEvent.ACTION_UP, w * 0.2f, cy, t + 1050);
		// the gallery's scroll animation reposts itself at once: run it frame by frame on the clock
		ShadowLooper looper = shadowOf(viewer.getMainLooper());
		// 100 frames of 20 ms give 2 s of clock, and no more than 3 tasks run per frame, so a task
		// that reposts itself cannot keep the loop busy forever.
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int k = 0; k < 3 && !looper.isIdle(); k++)
				looper.runOneTask();
		}
		waitUntil(() -> label.getText().toString().startsWith("broken.jpg\n"));
		// Index 2 is broken.jpg in the listed order, one step on from b.png.
		assertEquals(2, gallery.getSelectedItemPosition());
	}

	/** A 2 s WAV (8 kHz, 8 bit, mono) written in code. */
	private static File wav(File f) throws Exception {
		// 16000 data bytes at 8000 one-byte samples per second last 2 s; the header takes 44 bytes
		// and the RIFF size counts 36 of them plus the data, and the zeroed data is silence.
		int n = 16000;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		Files.write(f.toPath(), b.array());
		return f;
	}

	@Test
	public void soundPlaysPausesSeeksEndsAndLocatesItsFile() throws Exception {
		File dir = tmp.newFolder("music");
		File song = wav(new File(dir, "song.wav"));
		File bad = write(new File(dir, "bad.mp3"), "not audio");
		// the device's decoder: the WAV's length from its header; the other file fails to decode
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo((int) (song.length() - 44) * 1000 / 8000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unsupported"));
		start(dir);

		tap(Main.leftPanel, row(Main.leftPanel, "bad.mp3"));
		// A file that fails to decode gives only a toast and no player dialog.
		waitUntil(() -> main.getString(R.string.errorMusicFile).equals(toast()));
		assertFalse(dialog().isShowing());

		tap(Main.leftPanel, row(Main.leftPanel, "song.wav"));
		Dialog d = dialog();
		assertEquals("song.wav", text(d, R.id.title));
		waitUntil(() -> text(d, R.id.play).equals(main.getString(R.string.pause)));
		assertEquals("00:00 / 00:02", text(d, R.id.msg));
		later(1000);
		waitUntil(() -> text(d, R.id.msg).equals("00:01 / 00:02"));

		click(d, R.id.play);
		assertEquals(main.getString(R.string.play), text(d, R.id.play));
		later(3000);
		click(d, R.id.play);
		assertEquals(main.getString(R.string.pause), text(d, R.id.play));

		// a tap at the start of the bar seeks back to 0 s
		SeekBar bar = (SeekBar) d.findViewById(R.id.seekBar1);
		// A maximum of 2 means the bar counts whole seconds of the 2000 ms track.
		assertEquals(2, bar.getMax());
		long t = SystemClock.uptimeMillis();
		touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, t);
		touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f, t + 10);
		later(600);
		waitUntil(() -> text(d, R.id.msg).equals("00:00 / 00:02"));
		later(500);
		waitUntil(() -> text(d, R.id.msg).equals("00:01 / 00:02"));

		// at the end it goes back to the start, ready to play again
		later(1500);
		waitUntil(() -> text(d, R.id.play).equals(main.getString(R.string.play)));
		assertEquals(0, bar.getProgress());
		assertEquals("00:00 / 00:02", text(d, R.id.msg));

		// closing it locates the file in its folder
		click(d, R.id.close);
		int locate = main.getResources().getColor(R.color.locate);
		waitUntil(() -> nameColor(Main.leftPanel.listView, "song.wav") == locate);
	}

	/**
	 * Searches depth first for a TextView whose text equals name and returns its text color; 0
	 * means not found, so a match whose color is 0 is treated as missing.
	 */
	private static int nameColor(View v, String name) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(name))
			return ((TextView) v).getCurrentTextColor();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				int c = nameColor(((ViewGroup) v).getChildAt(i), name);
				if (c != 0)
					return c;
			}
		return 0;
	}

	@Test
	public void fontShowsSampleInTheFont() throws Exception {
		File dir = tmp.newFolder("fonts");
		File font = new File(dir, "clock.ttf");
		// The font comes from the test resources and is copied into the folder.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
			Files.copy(in, font.toPath());
		}
		File gone = write(new File(dir, "gone.ttf"), "x");
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "clock.ttf"));
		Dialog d = dialog();
		assertTrue(d.isShowing());
		assertEquals("clock.ttf", text(d, R.id.title));
		TextView sample = (TextView) d.findViewById(R.id.msg);
		assertTrue(sample.getText().toString().startsWith("ABC"));
		assertNotEquals(Typeface.DEFAULT, sample.getTypeface());
		d.dismiss();

		// a file gone since the listing can't be opened
		gone.delete();
		tap(Main.leftPanel, row(Main.leftPanel, "gone.ttf"));
		assertEquals(main.getString(R.string.openfile_f), toast());
	}
}
