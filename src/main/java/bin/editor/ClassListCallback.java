package bin.editor;

import app.apk.AdvancedSearchDialog;
import app.apk.Task;

/**
 * Stores the search names, then starts a method reference search for type 0 or a field reference
 * search for type 1.
 * Other types only store the names.
 */
final class ClassListCallback extends Task {
  final ClassList list;
  private final AdvancedSearchDialog settingsHolder;

  ClassListCallback(ClassList list,
      AdvancedSearchDialog settingsHolder) {
    super();
    this.list = list;
    this.settingsHolder = settingsHolder;
  }

  public final boolean isDone() {
    ClassList.searchClassName = this.settingsHolder.getClassName();
    ClassList.searchMethodName = this.settingsHolder.getMethodName();
    ClassList.searchFieldName = this.settingsHolder.getFieldName();
    switch (this.settingsHolder.getSearchType()) {
      case 0:
        ClassList.startMethodRefSearch(this.list);
        break;
      case 1:
        ClassList.startFieldRefSearch(this.list);
    }
    return true;
  }

  public final void run() {
  }
}
