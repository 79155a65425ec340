/*
 * Resets the owner's MediaPlayer, sets the data source and calls the blocking prepare on its own
 * thread. It then sends 0 to the handler on success, or 1 on any failure.
 */
package app.apk;

import android.os.Handler;

final class PrepareThread extends Thread {

	private final Handler resultHandler;
	private final String dataSource;

	final MusicPlayer owner;

	PrepareThread(MusicPlayer pl, String s, Handler handler) {
		super();
		owner = pl;
		dataSource = s;
		resultHandler = handler;
	}

	public final void run() {
		try {
			owner.mediaPlayer.reset();
			owner.mediaPlayer.setDataSource(dataSource);
			owner.mediaPlayer.prepare();
			resultHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			resultHandler.sendEmptyMessage(1);
		}
	}
}
