package bin.editor;

import android.database.DataSetObserver;

/**
 * Moves the class tree as ClassList.listMode says: 10 enter the selected package, 11 go up,
 * 12 show the current level, 13 rebuild after a rename or removal. Then refills the list.
 */
final class ClassListObserver extends DataSetObserver {
  final ClassList list;

  ClassListObserver(ClassList list) {
    this.list = list;
  }

  @Override
  public final void onInvalidated() {
    switch (list.listMode) {
      case 10:
        ClassList.pathStack.push(ClassList.selectedName);
        ClassList.savedMode++;
        break;
      case 11:
        ClassTree.popSegment();
        break;
      case 13:
        list.buildClassList();
    }
    list.items = list.classTree.listChildren();
    if (!list.adapter.showRoot)
      list.setTitle("/" + ClassTree.currentPath());
    // An invalidated ListView shows nothing until it hears of the new content.
    list.adapter.notifyDataSetChanged();
  }
}
