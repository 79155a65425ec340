package bin.edit;

import android.widget.Toast;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.Collections;

final class AdjacentMatchAction
  extends TextEditorAction
{
  AdjacentMatchAction(TextEditor editor)
  {
    super(editor);
  }
  
  private void moveToMatch(int index)
  {
    Match match = (Match)this.editor.matches.get(index);
    this.editor.engine.select(match.start, match.end);
  }
  
  /**
   * Selects the neighbour match of the selection start in the searchForward direction. matches
   * must be sorted by start for binarySearch. At either end of the list, nothing moves and
   * notfind is shown.
   */
  @Override
  public final void perform()
  {
    int i = this.editor.engine.getSelectionStart();
    Match match = new Match();
    match.start = i;
    int j = Collections.binarySearch(this.editor.matches, match, new MatchOffsetComparator(this));
    if (j >= 0)
    {
      if (this.editor.searchForward)
      {
        if (j + 1 < this.editor.matches.size()) {
          moveToMatch(j + 1);
          return;
        }
      }
      else if (j - 1 >= 0) {
        moveToMatch(j - 1);
        return;
      }
    }
    else
    {
      // k is the first match starting after the cursor. For example, with starts [5, 20, 40] and
      // the cursor at 25, j is -3 and k is 2: forward picks 40, backward picks 20.
      int k = -1 - j;
      if (this.editor.searchForward)
      {
        if (k < this.editor.matches.size()) {
          moveToMatch(k);
          return;
        }
      }
      else if (k - 1 >= 0) {
        moveToMatch(k - 1);
        return;
      }
    }
    Toast.makeText(this.editor, R.string.notfind, Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public final void setMatches(ArrayList matches)
  {
    this.editor.matches = matches;
    perform();
  }
}
