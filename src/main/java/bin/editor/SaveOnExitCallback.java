package bin.editor;

import app.apk.Task;

/**
 * isDone saves in the background through SaveOnExitTask; run finishes without saving.
 */
final class SaveOnExitCallback extends Task {
  final ClassList list;

  SaveOnExitCallback(ClassList list) {
    super();
    this.list = list;
  }

  public final boolean isDone() {
    Thread thread = new Thread(new SaveOnExitTask(this));
    thread.start();
    return true;
  }

  public final void run() {
    this.list.finish();
  }
}
