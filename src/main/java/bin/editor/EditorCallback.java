/*
 * isDone leaves the editor only after saveFile returns true; run leaves at once without saving.
 */
package bin.editor;

import app.apk.Task;

final class EditorCallback extends Task {
  final CodeEditor editor;

  EditorCallback(CodeEditor editor) {
    super();
    this.editor = editor;
  }

  public final boolean isDone() {
    if (this.editor.saveFile()) {
      this.editor.exitEditor();
    }

    return true;
  }

  public final void run() {
    this.editor.exitEditor();
  }
}
