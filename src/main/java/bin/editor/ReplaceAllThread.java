package bin.editor;

import android.os.Handler;

/**
 * Replaces every occurrence of the find text in buffer, then reports the replacement count as the
 * message's what.
 */
final class ReplaceAllThread extends Thread {
  final CodeEditor editor;
  private final StringBuffer buffer;
  private final Handler handler;

  ReplaceAllThread(CodeEditor editor, StringBuffer buffer, Handler handler) {
    super();
    this.editor = editor;
    this.buffer = buffer;
    this.handler = handler;
  }

  public final void run() {
    CharSequence findText =
        this.editor.findText.getText().toString();
    CharSequence replace = this.editor.replaceText.getText().toString();
    int findLength = findText.length();
    int count = 0;
    // One past the end, so the first lastIndexOf searches from the very end.
    int offset = this.buffer.length() + 1;

    int start;
    // Search backwards so each replacement leaves the text still to be searched untouched.
    while ((start =
        this.buffer.lastIndexOf(findText.toString(), offset - 1)) != -1) {
      this.buffer.replace(start, start + findLength, replace.toString());
      ++count;
      // The next match must end before this one starts, so text already replaced is never matched again.
      offset = start - findLength + 1;
    }

    this.handler.sendEmptyMessage(count);
  }
}
