package bin.editor;

/**
 * Scrolls the script output to its end after new output, unless a finger is on it. Runs until
 * the screen is left with Back.
 */
final class OutputScrollThread extends Thread {
	final ExcuSh owner;

	OutputScrollThread(ExcuSh sh) {
		owner = sh;
	}

	public final void run() {
		while (owner.running) {
			if (owner.outputReady && !owner.waiting) {
				owner.outputReady = false;
				owner.handler.sendEmptyMessage(2);
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}
	}
}
