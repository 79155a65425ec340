/*
 * Orders matches by ascending start offset, ignoring end, so a match list can be binary searched
 * by cursor position.
 */
package bin.edit;

import java.util.Comparator;

final class MatchOffsetComparator
  implements Comparator
{
  final AdjacentMatchAction outer;
  
  MatchOffsetComparator(AdjacentMatchAction outer)
  {
    this.outer = outer;
  }
  
  public final int compare(Object first, Object second)
  {
    Match match1 = (Match)first;
    Match match2 = (Match)second;
    return match1.start - match2.start;
  }
}
