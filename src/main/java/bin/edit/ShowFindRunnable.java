/*
 * Repeats the search in the current direction by clicking the next or previous button.
 */
package bin.edit;

final class ShowFindRunnable
  implements Runnable
{
  final TextEditor editor;
  
  ShowFindRunnable(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final void run()
  {
    if (this.editor.searchForward)
    {
      this.editor.nextButton.performClick();
      return;
    }
    this.editor.prevButton.performClick();
  }
}
