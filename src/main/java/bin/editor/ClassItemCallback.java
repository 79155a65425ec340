package bin.editor;

import app.apk.DexSearchDialog;
import app.apk.Task;

/**
 * Stores the search text and case flag, then searches the class's methods: type 0 matching strings,
 * 1 by name, 2 deep in the code.
 */
final class ClassItemCallback extends Task {
  final ClassItem item;
  private final DexSearchDialog settings;

  ClassItemCallback(ClassItem item, DexSearchDialog settings) {
    this.item = item;
    this.settings = settings;
  }

  public final boolean isDone() {
    ClassList.searchName = this.settings.getSearchName();
    ClassItem.ignoreCase = this.settings.isIgnoreCase();
    switch (this.settings.getSearchType()) {
      case 0:
        ClassItem.searchMatchingMethods(this.item);
        break;
      case 1:
        ClassItem.searchMethodsByName(this.item);
        break;
      case 2:
        ClassItem.startDeepSearch(this.item);
    }
    return true;
  }

  public final void run() {
  }
}
