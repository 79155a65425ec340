/*
 * Runs ClassItem's method search for ClassList.searchName against one class item, passing the
 * progress dialog along.
 */
package bin.editor;

import app.apk.BottomProgressDialog;

final class MethodSearchTask implements Runnable {
  final ClassItem item;
  private final BottomProgressDialog progress;

  MethodSearchTask(ClassItem item, BottomProgressDialog progress) {
    this.item = item;
    this.progress = progress;
  }

  public final void run() {
    ClassItem.searchMethodsWithProgress(this.item, ClassList.searchName, this.progress);
  }
}
