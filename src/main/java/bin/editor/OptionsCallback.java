package bin.editor;

import app.apk.DexSearchDialog;
import app.apk.Task;

/**
 * Stores the search name and case flag, then runs a string, method name or code search for type 0,
 * 1 or 2. Other types start nothing.
 */
final class OptionsCallback extends Task {
  final ClassList list;
  private final DexSearchDialog settings;

  OptionsCallback(ClassList list,
		   DexSearchDialog settings) {
    super();
    this.list = list;
    this.settings = settings;
  }

  public final boolean isDone() {
    ClassList.searchName = this.settings.getSearchName();
    ClassList.ignoreCase = this.settings.isIgnoreCase();
    switch (this.settings.getSearchType()) {
      case 0:
        ClassList.startStringSearch(this.list);
        break;
      case 1:
        ClassList.startMethodNameSearch(this.list);
        break;
      case 2:
        ClassList.startCodeSearch(this.list);
    }

    return true;
  }

  public final void run() {
  }
}
