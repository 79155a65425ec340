/*
 * When playback ends, puts the owner's player UI back to its start state (play label, seek bar at
 * zero) and then tells MusicPlayer that playback stopped.
 */
package app.apk;

import android.media.MediaPlayer;

import bin.editor.Main;

import com.yuewen.mt.R;

final class CompletionListener implements
		android.media.MediaPlayer.OnCompletionListener {
	final PlayerHandler owner;

	CompletionListener(PlayerHandler playerhandler) {
		super();
		owner = playerhandler;
	}

	public final void onCompletion(MediaPlayer mediaplayer) {
		owner.player.playButton.setText(Main.getResString(R.string.play));
		owner.player.seekBar.setProgress(0);
		MusicPlayer.onPlaybackStopped(owner.player);
	}
}
