/*
 * Watches the find field and clears both notFoundForward and notFoundBackward after each edit, so
 * the next failed search in either direction reports again.
 */
package bin.editor;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A new find text re-arms the not-found toasts.
 */
final class CodeEditorTextWatcher implements TextWatcher {
  final CodeEditor editor;

  CodeEditorTextWatcher(CodeEditor editor) {
    this.editor = editor;
  }

  public final void afterTextChanged(Editable s) {
    this.editor.notFoundForward = false;
    this.editor.notFoundBackward = false;
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }
}
