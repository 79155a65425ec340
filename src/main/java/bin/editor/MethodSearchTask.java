package bin.editor;

import app.apk.ProgressDialog2;

final class MethodSearchTask implements Runnable {
  final ClassItem item;
  private final ProgressDialog2 progress;

  MethodSearchTask(ClassItem item, ProgressDialog2 progress) {
    this.item = item;
    this.progress = progress;
  }

  public final void run() {
    ClassItem.searchMethodsWithProgress(this.item, ClassList.searchName, this.progress);
  }
}
