/*
 * Sets the editor's shared modified flag after every change to the watched text, whether typed or
 * set by code; the other two callbacks are empty.
 */
package bin.editor;

import android.text.Editable;
import android.text.TextWatcher;

final class CodeEditorModifiedWatcher implements TextWatcher {
  final CodeEditor editor;

  CodeEditorModifiedWatcher(CodeEditor editor) {
    this.editor = editor;
  }

  public final void afterTextChanged(Editable s) {
    this.editor.modified = true;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
