/*
 * Replaces every found match with the editor's replacement text in one pass, then refreshes the
 * editor and toasts the count, or toasts not found for an empty list.
 */
package bin.edit;

import android.text.Editable;

import com.yuewen.mt.R;

import java.util.ArrayList;

import android.widget.Toast;

final class ReplaceAllAction
  implements MatchHandler
{
  final TextEditor editor;
  
  ReplaceAllAction(TextEditor editor)
  {
    this.editor = editor;
  }
  
  @Override
  public final void setMatches(ArrayList matches)
  {
    this.editor.matches = null;
    if (matches.size() > 0)
    {
      Editable editable = this.editor.engine.getEditable();
      String str = this.editor.replacement;
      this.editor.replacing = true;
      // With more than 100 matches, undo history is switched off for the batch; it is switched on
      // after the loop either way.
      if (matches.size() > 100) {
        this.editor.engine.setUndoEnabled(false);
      }
      // Replacing from the last match backward keeps earlier offsets valid, because each edit
      // shifts only the text after it.
      for (int i = matches.size() - 1;; i--)
      {
        if (i < 0)
        {
          this.editor.replacing = false;
          this.editor.refreshState();
          this.editor.engine.setUndoEnabled(true);
          Toast.makeText(this.editor, String.format(this.editor.getString(R.string.replaceallnum), new Object[] { Integer.valueOf(matches.size()) }), Toast.LENGTH_SHORT).show();
          return;
        }
        Match match = (Match)matches.get(i);
        editable.replace(match.start, match.end, str);
      }
    }
    Toast.makeText(this.editor, this.editor.getString(R.string.notfind), Toast.LENGTH_SHORT).show();
  }
}
