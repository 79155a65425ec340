package bin.edit;

import app.apk.ItemMenuCallback;

final class LineEndingSelectListener
  implements ItemMenuCallback
{
  final TextEditor editor;
  
  LineEndingSelectListener(TextEditor editor)
  {
    this.editor = editor;
  }
  
  /**
   * Stores the picked item position as lineEnding; which is ignored.
   */
  @Override
  public final void onItemClick(int position, int which)
  {
    this.editor.searchState.lineEnding = position;
  }
}
