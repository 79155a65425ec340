package bin.editor;

import android.os.Handler;
import android.os.Message;

import app.apk.MethodSmali;
import app.apk.StringSink;

final class DecompileThread extends Thread {
  final CodeEditor editor;
  private final Handler handler;

  DecompileThread(CodeEditor editor, Handler handler) {
    super();
    this.editor = editor;
    this.handler = handler;
  }

  public final void run() {
    Message message = new Message();
    editor.classEntry = ClassList.selectedClass;

    if (MethodList.isDirect) editor.method = editor
        .classEntry.getClassData().getDirectMethods()[MethodList.selectedIndex];
    else editor.method =
        editor.classEntry.getClassData().getVirtualMethods()[MethodList.selectedIndex];

    boolean failed = true;
    if (editor.method.code != null)
      try {
        editor.methodCode =
            new MethodSmali(editor.method.code);
        // The capacity is only a starting size; the buffer grows as needed.
        StringBuilder buffer = new StringBuilder(4096);
        editor.methodCode.writeTo(new StringSink(buffer));
        failed = false;
        message.obj = buffer;
      } catch (Exception ignored) {
      }

    if (failed) CodeEditor.onDecompileFailed(editor);

    handler.sendMessage(message);
  }
}
