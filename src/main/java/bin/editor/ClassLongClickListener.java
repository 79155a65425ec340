/*
 * Outside root mode, a long press opens a rename or remove menu whose ItemMenuListener receives
 * the pressed position; in root mode nothing opens. Returning true consumes the press in both
 * cases.
 */
package bin.editor;

import android.view.View;
import android.widget.AdapterView;

import com.yuewen.mt.R;

import app.apk.ChoiceDialog;

final class ClassLongClickListener implements AdapterView.OnItemLongClickListener {
  final ClassList list;

  ClassLongClickListener(ClassList list) {
    this.list = list;
  }

  public final boolean onItemLongClick(AdapterView parent,
      View view,
      int id,
      long itemId) {
    if (!this.list.adapter.showRoot) {
      ChoiceDialog choice = new ChoiceDialog(this.list);
      choice.setItems(new int[]{R.string.rename_class,
          R.string.remove_class});
      choice.setCallback(new ItemMenuListener(this,
          id));
      choice.show();
    }

    return true;
  }
}
