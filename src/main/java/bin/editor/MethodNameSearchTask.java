/*
 * Runs a method-name search for ClassList.searchName, then publishes what was found.
 */
package bin.editor;

import java.util.ArrayList;

import app.apk.BottomProgressDialog;

final class MethodNameSearchTask implements Runnable {
  final ClassList list;
  private final BottomProgressDialog progress;

  MethodNameSearchTask(ClassList list,
      BottomProgressDialog progressDialog2) {
    this.list = list;
    this.progress = progressDialog2;
  }

  public final void run() {
    ArrayList results = new ArrayList();

    // An exception ends the search early, but anything already added to results is kept. The list
    // is still published, the progress closed and ClassList notified.
    try {
      ClassList.searchMethodName(results,
          ClassList.searchName,
          this.progress);
    } catch (Exception ignored) {
    }

    SearchClasses.setResults(results);
    this.progress.dismissProgress();
    ClassList.notifyDone(this.list);
  }
}
