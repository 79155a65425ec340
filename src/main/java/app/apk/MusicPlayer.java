/*
 * Dialog-based audio player. The constructor builds the dialog and starts a PrepareThread, whose
 * result reaches PlayerHandler; that handler sets the duration, enables the play button and starts
 * the SeekTicker. Playback state lives in package fields shared by the handler, ticker and
 * listeners. Dismissing the dialog marks the player released, stops and releases the MediaPlayer,
 * and for players built with the one-argument constructor returns the file panel to the played
 * file.
 */
package app.apk;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

import java.io.File;

public final class MusicPlayer implements DialogInterface.OnDismissListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	LayoutDialog dialog;
	
	TextView playButton;
	
	private View closeButton;
	
	SeekBar seekBar;

	private TextView titleView;//显示文件名
	
	private TextView timeView;//显示播放时间和总时间

	int duration;//播放文件的总时长(单位:s)
	
	MediaPlayer mediaPlayer;
	
	PlayerProgressHandler progressHandler;

	/**
	 * True while the user drags the seek bar; cleared after the seek is issued.
	 */
	boolean seeking = false;
	
    /**
     * Set first in onDismiss, so PlayerHandler doesn't start playback on a player that is already
     * released.
     */
    boolean released = false;
	
	boolean playing;//是否已开始播放

	private boolean ownsFile = false;//true表示关闭后打开所在目录

	private String path;
	
	SeekTicker ticker;

	public MusicPlayer(String path)
	{
		// Delegates to the full constructor, then marks that closing should reveal the file in its
		// folder.
		this(path, (byte)0);
		this.ownsFile = true;
	}

	public MusicPlayer(String path, byte b)
	{
		this.path = path;
		this.mediaPlayer = new MediaPlayer();
		this.dialog = new LayoutDialog(R.layout.file_musicplayer, true);
		this.dialog.setOnDismissListener(this);
		this.playButton = (TextView)this.dialog.findViewById(R.id.play);
		this.closeButton = this.dialog.findViewById(R.id.close);
		this.seekBar = (SeekBar)this.dialog.findViewById(R.id.seekBar1);
		this.titleView = (TextView)this.dialog.findViewById(R.id.title);
		this.timeView = (TextView)this.dialog.findViewById(R.id.msg);
		this.titleView.setText(new File(path).getName());
		this.seekBar.setOnSeekBarChangeListener(this);
		this.closeButton.setOnClickListener(this);
		this.progressHandler = new PlayerProgressHandler(this);
		this.ticker = new SeekTicker(this);
		PlayerHandler pHandler = new PlayerHandler(this);
		// Shown before preparation starts, so PlayerHandler can use isShowing to tell whether the
		// user has already closed it.
		this.dialog.show();
		new PrepareThread(this, path, pHandler).start();
	}

	final void updateTime(int progress)
	{
		// Formats seconds as mm:ss for both position and total; e.g. progress 75 with duration 185
		// gives 01:15 / 03:05. Minutes aren't capped, so 3725 seconds shows as 62:05.
		int t1 = progress % 60;
		int m1 = progress / 60;
		String progressText = (m1 < 10 ? "0" + m1 : m1) + ":" + (t1 < 10 ? "0" + t1 : t1);
		int t2 = this.duration % 60;
		int m2 = this.duration / 60;
		String totalText = (m2 < 10 ? "0" + m2 : m2) + ":" + (t2 < 10 ? "0" + t2 : t2);
		this.timeView.setText(progressText + " / " + totalText);
	}

	// After completion the next tap on play starts the track again from the beginning.
	static void onPlaybackStopped(MusicPlayer player)
	{
		player.playing = false;
	}

	public final void play()
	{
		this.playButton.setText(Main.getResString(R.string.pause));
		// playing stays true across pauses; only onPlaybackStopped clears it, so after that the
		// next tap starts again through play().
		playing = true;
		this.mediaPlayer.start();
	}

	@Override
	public final void onClick(View view)
	{
		if(view == this.playButton)
		{
			if(playing)
			{
				// Once playback has started, the button toggles pause and resume based on the
				// player's actual state.
				if(this.mediaPlayer.isPlaying())
				{
					this.mediaPlayer.pause();
					this.playButton.setText(Main.getResString(R.string.play));
				}
				else
				{
					this.mediaPlayer.start();
					this.playButton.setText(Main.getResString(R.string.pause));
				}
			}
			else
			{
				play();
			}
		}
		else if(view == this.closeButton)
		{
			this.dialog.dismiss();
		}
	}

	@Override
	public final void onDismiss(DialogInterface dlg)
	{
	    released = true;
		if(this.mediaPlayer.isPlaying())
		{
			this.mediaPlayer.stop();
		}
		if(this.ownsFile)
		{
		    // Opens the parent directory, pointing at the played file's name.
		    Main.currentPanel().navigateTo(new File(this.path).getParent(), new File(this.path).getName());
		}
		// Released last; no MediaPlayer call is valid after this.
		this.mediaPlayer.release();
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean byUser)
	{
		// The byUser flag is ignored, so the time text follows both programmatic and user changes.
		updateTime(bar.getProgress());
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar)
	{
		this.seeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar)
	{
		int progress = bar.getProgress();
		// The bar counts whole seconds (its max is the duration in seconds), so the position is
		// converted to milliseconds; e.g. 90 becomes 90000.
		this.mediaPlayer.seekTo(progress * 1000);
        this.seeking = false;
	}
}
