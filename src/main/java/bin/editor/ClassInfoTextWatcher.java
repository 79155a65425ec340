/*
 * Marks the class info editor as modified after each text change through
 * ClassInfoEditor.setModified; the other two callbacks do nothing.
 */
package bin.editor;

import android.text.Editable;
import android.text.TextWatcher;

final class ClassInfoTextWatcher implements TextWatcher {
  final ClassInfoEditor editor;

  ClassInfoTextWatcher(ClassInfoEditor editor) {
    this.editor = editor;
  }

  public final void afterTextChanged(Editable s) {
    ClassInfoEditor.setModified(this.editor);
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
