package bin.edit;

import android.widget.Toast;

import com.yuewen.mt.R;

import java.util.ArrayList;
import java.util.Collections;

final class AdjacentMatchAction
  extends TextEditorAction
{
  final TextEditor editor2;
  
  AdjacentMatchAction(TextEditor editor)
  {
    super(editor);
    this.editor2 = editor;
  }
  
  private void moveToMatch(int index)
  {
    Match match = (Match)this.editor2.matches.get(index);
    this.editor2.engine.select(match.start, match.end);
  }
  
  /**
   * Selects the neighbour match of the selection start in the searchForward direction. matches
   * must be sorted by start for binarySearch. At either end of the list, nothing moves and
   * notfind is shown.
   */
  @Override
  public final void perform()
  {
    int i = this.editor2.engine.getSelectionStart();
    Match match = new Match();
    match.start = i;
    int j = Collections.binarySearch(this.editor2.matches, match, new MatchOffsetComparator(this));
    if (j >= 0)
    {
      if (this.editor2.searchForward)
      {
        if (j + 1 < this.editor2.matches.size()) {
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
      if (this.editor2.searchForward)
      {
        if (k < this.editor2.matches.size()) {
          moveToMatch(k);
          return;
        }
      }
      else if (k - 1 >= 0) {
        moveToMatch(k - 1);
        return;
      }
    }
    Toast.makeText(this.editor2, R.string.notfind, 0).show();
  }
  
  @Override
  public final void setMatches(ArrayList matches)
  {
    this.editor2.matches = matches;
    perform();
  }
}
