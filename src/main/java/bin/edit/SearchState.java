package bin.edit;

/**
 * Per-editor search fields, and the file's encoding and line ending (0 LF, 1 CRLF, 2 CR).
 */
final class SearchState
{
  boolean caseSensitive;
  boolean regex;
  final TextEditor editor;
  String findText;
  String lastQuery;
  int lineEnding;
  String encoding;
  
  SearchState(TextEditor editor)
  {
    this.editor = editor;
  }
}
