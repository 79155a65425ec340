package bin.editor;

/**
 * Waits for the script's shell to end and for its last output to be read, then ends the polling
 * loop and hides the progress bar.
 */
final class ExcuShWaiter extends Thread {
	final ExcuSh owner;

	ExcuShWaiter(ExcuSh sh) {
		owner = sh;
	}

	public final void run() {
		try {
			owner.process.waitFor();
			while (owner.running && (owner.process.getInputStream().available() > 0 || owner.process.getErrorStream().available() > 0))
				Thread.sleep(100L);
		} catch (Exception e) {
		}
		owner.finished = true;
		owner.handler.sendEmptyMessage(1);
	}
}
