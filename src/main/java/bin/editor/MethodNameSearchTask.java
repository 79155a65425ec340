package bin.editor;

import java.util.ArrayList;

import app.apk.BottomProgressDialog;

final class MethodNameSearchTask implements Runnable {
  final ClassList list;
  private final BottomProgressDialog needRefresh;

  MethodNameSearchTask(ClassList list,
      BottomProgressDialog progressDialog2) {
    this.list = list;
    this.needRefresh = progressDialog2;
  }

  public final void run() {
    ArrayList results = new ArrayList();

    try {
      ClassList.searchMethodName(results,
          ClassList.searchName,
          this.needRefresh);
    } catch (Exception ignored) {
    }

    SearchClasses.o(results);
    this.needRefresh.dismissProgress();
    ClassList.notifyDone(this.list);
  }
}
