/*
 * Base for match handlers tied to an editor, adding a perform step.
 */
package bin.edit;

abstract class TextEditorAction
  implements MatchHandler
{
  final TextEditor editor;
  
  TextEditorAction(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public abstract void perform();
}
