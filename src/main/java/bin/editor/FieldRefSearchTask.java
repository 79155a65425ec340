/*
 * Runs a field-reference search using the class, method and field names held in ClassList's static
 * search fields, then publishes what was found.
 */
package bin.editor;

import java.util.ArrayList;

import app.apk.BottomProgressDialog;

final class FieldRefSearchTask implements Runnable {
  final ClassList list;
  private final BottomProgressDialog progress;

  FieldRefSearchTask(ClassList list, BottomProgressDialog progress) {
    this.list = list;
    this.progress = progress;
  }

  public final void run() {
    ArrayList results = new ArrayList();
    // An exception ends the search early, but anything already added to results is kept. The list
    // is still published, the progress closed and ClassList notified.
    try {
      ClassList.searchFieldReference(results, ClassList.searchClassName, ClassList.searchMethodName,
          ClassList.searchFieldName, this.progress);
    } catch (Exception ignored) {
    }
    SearchClasses.setResults(results);
    this.progress.dismissProgress();
    ClassList.notifyDone(this.list);
  }
}
