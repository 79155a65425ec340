package bin.editor;

/**
 * Sends message 1, saves the dex, then sends 3 on failure or 2 on success, and finishes the list
 * in both cases.
 */
final class SaveAndFinishTask implements Runnable {
  final ClassList list;

  SaveAndFinishTask(ClassList list) {
    this.list = list;
  }

  public final void run() {
    this.list.messageHandler.sendEmptyMessage(1);
    if (!ClassList.saveDex()) {
      this.list.messageHandler.sendEmptyMessage(3);
    } else {
      this.list.messageHandler.sendEmptyMessage(2);
    }

    this.list.finish();
  }
}
