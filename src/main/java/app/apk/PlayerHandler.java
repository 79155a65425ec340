/*
 * Receives PrepareThread's outcome for a MusicPlayer: code 1 means the file couldn't be prepared,
 * and any other code starts playback setup.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

import com.yuewen.mt.R;

final class PlayerHandler extends Handler
{
	final MusicPlayer player;
	
	PlayerHandler(MusicPlayer player)
	{
		this.player = player;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
        if(msg.what == 1)
        {
        	// The error is reported only if the user hasn't already closed the dialog.
        	if(this.player.dialog.isShowing())
        	{
        		Main.toastShort(R.string.errorMusicFile);
            	this.player.dialog.dismiss();
        	}
        }
        else if(!this.player.released)
        {
        	this.player.mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        	// The duration in milliseconds becomes whole seconds for the bar; e.g. 185500 ms gives
        	// a max of 185.
        	this.player.seekBar.setMax(this.player.duration = this.player.mediaPlayer.getDuration() / 1000);
    		// The play button gets its listener only now, so taps before preparation do nothing.
    		this.player.playButton.setOnClickListener(this.player);
    		new Thread(this.player.ticker).start();
    		this.player.play();
        }
	}
}
