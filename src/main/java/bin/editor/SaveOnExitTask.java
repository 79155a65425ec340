/*
 * Worker body started by SaveOnExitCallback.isDone. It reaches the ClassList through that
 * callback's list field and calls finish whether saveDex succeeded or not.
 */
package bin.editor;

/**
 * Same save sequence as SaveAndFinishTask: message 1, then 2 or 3, then finish.
 */
final class SaveOnExitTask implements Runnable {
  final SaveOnExitCallback outer;

  SaveOnExitTask(SaveOnExitCallback outer) {
    this.outer = outer;
  }

  public final void run() {
    this.outer.list.messageHandler.sendEmptyMessage(1);
    if (!ClassList.saveDex()) {
      this.outer.list.messageHandler.sendEmptyMessage(3);
    } else {
      this.outer.list.messageHandler.sendEmptyMessage(2);
    }

    this.outer.list.finish();
  }
}
