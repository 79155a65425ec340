package bin.editor;

import java.util.ArrayList;

import app.apk.BottomProgressDialog;

/**
 * Searches classes on a worker thread. Progress is dismissed and the list notified even if the
 * search throws.
 */
final class StringSearchTask implements Runnable {
  final ClassList list;
  private final BottomProgressDialog needRefresh;

  StringSearchTask(ClassList list, BottomProgressDialog progressDialog2) {
    this.list = list;
    this.needRefresh = progressDialog2;
  }

  public final void run() {
    ArrayList results = new ArrayList();

    // Results gathered before an exception are still passed on.
    try {
      ClassList.searchString(results,
          ClassList.searchName,
          this.needRefresh);
    } catch (Exception ignored) {
    }

    SearchClasses.o(results);
    this.needRefresh.dismissProgress();
    ClassList.notifyDone(this.list);
  }
}
