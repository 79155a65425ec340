package bin.edit;

/**
 * Per-editor search fields; replaceText also receives the picked encoding name.
 */
final class SearchState
{
  boolean caseSensitive;
  boolean regex;
  final TextEditor editor;
  String findText;
  String lastQuery;
  int matchIndex;
  String replaceText;
  
  SearchState(TextEditor editor)
  {
    this.editor = editor;
  }
}
