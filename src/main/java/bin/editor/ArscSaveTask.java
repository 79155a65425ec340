package bin.editor;

final class ArscSaveTask implements Runnable {

	private final ArscList owner;

	ArscSaveTask(ArscList list) {
		owner = list;
	}

	@Override
	public final void run() {
		// 14 keeps the screen open after a save, 13 reports a failure.
		owner.handler.sendEmptyMessage(owner.saveFile() ? 14 : 13);
	}
}
