/*
 * Orders matches by ascending start offset, ignoring end, so a match list can be sorted or
 * searched by position.
 */
package bin.edit;

import java.util.Comparator;

final class MatchPositionComparator
  implements Comparator
{
  final TextEditor editor;
  
  MatchPositionComparator(TextEditor editor)
  {
    this.editor = editor;
  }
  
  public final int compare(Object first, Object second)
  {
    Match match1 = (Match)first;
    Match match2 = (Match)second;
    return match1.start - match2.start;
  }
}
