/*
 * Each message copies the player position to the seek bar and time label, converted from
 * milliseconds to whole seconds; errors are ignored.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class PlayerProgressHandler extends Handler {

	final MusicPlayer owner;

	PlayerProgressHandler(MusicPlayer musicplayer) {
		super();
		owner = musicplayer;
	}

	public final void handleMessage(Message msg) {
		try {
			int so = owner.mediaPlayer.getCurrentPosition();
			owner.seekBar.setProgress(so / 1000);
			owner.updateTime(so / 1000);
		} catch (Exception exception) {
		}
	}
}
