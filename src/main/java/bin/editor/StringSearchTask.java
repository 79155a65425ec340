/*
 * On a worker thread, runs ClassList.searchString for searchName and publishes whatever results
 * were collected to SearchClasses, even if the search throws. It then closes the progress dialog
 * and notifies the list.
 */
package bin.editor;

import java.util.ArrayList;

import app.apk.BottomProgressDialog;

final class StringSearchTask implements Runnable {
  final ClassList list;
  private final BottomProgressDialog progress;

  StringSearchTask(ClassList list, BottomProgressDialog progress) {
    this.list = list;
    this.progress = progress;
  }

  public final void run() {
    ArrayList results = new ArrayList();

    try {
      ClassList.searchString(results,
          ClassList.searchName,
          this.progress);
    } catch (Exception ignored) {
    }

    SearchClasses.setResults(results);
    this.progress.dismissProgress();
    ClassList.notifyDone(this.list);
  }
}
