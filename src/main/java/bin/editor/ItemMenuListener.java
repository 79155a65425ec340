/*
 * Acts on the long-press menu for the item at index. The rename choice opens ClassList's rename
 * dialog for that name, and any other key asks for confirmation before RemoveConfirmCallback
 * removes it. The name is read from list.items when the choice is made.
 */
package bin.editor;

import com.yuewen.mt.R;

import app.apk.ConfirmDialog;
import app.apk.ItemMenuCallback;

final class ItemMenuListener implements ItemMenuCallback {
  final ClassLongClickListener outer;
  private final int index;

  ItemMenuListener(ClassLongClickListener outer,
		   int index) {
    this.outer = outer;
    this.index = index;
  }

  public final void onItemClick(int which, int key) {
    if (key == R.string.rename_class) {
      ClassList.showRenameDialog(this.outer.list,
          (String) this.outer.list.items.get(this.index));
    } else {
      String className =
          (String) this.outer.list.items.get(this.index);
      (new ConfirmDialog(this.outer.list)).show(
          this.outer.list.getString(R.string.prompt),
          this.outer.list.getString(R.string.is_remove),
          new RemoveConfirmCallback(this, className));
    }
  }
}
