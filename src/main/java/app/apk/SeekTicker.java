package app.apk;

/**
 * Asks the player's progressHandler for a position update every 500 ms while the track plays and
 * the user is not dragging the bar. Ends once the dialog is closed.
 */
final class SeekTicker implements Runnable {
	final MusicPlayer owner;

	SeekTicker(MusicPlayer player) {
		owner = player;
	}

	public final void run() {
		while (!owner.released) {
			if (owner.playing && !owner.seeking)
				owner.progressHandler.sendEmptyMessage(0);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
			}
		}
	}
}
