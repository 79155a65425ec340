package bin.editor;

import app.apk.Task;

/**
 * isDone writes the class info back and leaves; run leaves without saving.
 */
final class ClassInfoSaveCallback extends Task {
  final ClassInfoEditor editor;

  ClassInfoSaveCallback(ClassInfoEditor editor) {
    this.editor = editor;
  }

  public final boolean isDone() {
    ClassInfoEditor.applyChanges(this.editor, ClassList.dexEditor);
    this.editor.finish();
    return true;
  }

  public final void run() {
    this.editor.finish();
  }
}
