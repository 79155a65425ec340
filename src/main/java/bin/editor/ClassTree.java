/*
 * Indexes slash-separated class names level by level and lists the entries directly under the
 * current browsing path. levels.get(j) maps each name prefix with j+1 segments to its parent path;
 * folder entries end in "/", while full class names found in ClassList.classMap do not. The
 * browsing path is kept in the static ClassList.pathStack, and ClassList.savedMode is the depth
 * used to pick a level. The constructor creates the stack on first use, popSegment moves up one
 * folder, and listChildren reads the level for the current depth.
 */
package bin.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

final class ClassTree {
  /**
   * Index j holds depth j+1; for example, "a/b/C" puts "a/"→"" in level 0, "a/b/"→"a/" in level 1,
   * and "a/b/C"→"a/b/" in level 2 when classMap holds "a/b/C".
   */
  List levels;
  Comparator comparator;

  public ClassTree(Set classNames) {
    this.comparator = new ClassNameComparator(this);

    // Only the first tree creates the stack, so later rebuilds keep the current browsing position.
    if (ClassList.pathStack == null) {
      ClassList.pathStack = new Stack();
      ClassList.savedMode = 0;
    }

    HashMap classMap = ClassList.classMap;
    this.levels = new ArrayList();
    Iterator it = classNames.iterator();

    while (it.hasNext()) {
      String path = (String) it.next();
      String[] segments = path.split("/");
      int numSegments = segments.length;
      String prefix = "";

      for (int j = 0; j < numSegments; ++j) {
        String segment = segments[j];
        // A level map is created the first time a name reaches that depth, so levels.size() equals
        // the largest segment count seen.
        if (j < this.levels.size()) {
          Map levelMap = (Map) this.levels.get(j);
          // The last segment becomes a class key only when classMap knows the full name; any
          // earlier segment, or an unknown last one, is stored as a folder with a trailing slash.
          if (classMap.containsKey(prefix + segment)
              && j + 1 == numSegments) {
            levelMap.put(prefix + segment, prefix);
          } else {
            levelMap.put(prefix + segment + "/", prefix);
          }
          prefix += segment + "/";
        } else {
          Map newLevelMap = new HashMap();
          if (classMap.containsKey(prefix + segment)
              && j + 1 == numSegments) {
            newLevelMap.put(prefix + segment, prefix);
          } else {
            newLevelMap.put(prefix + segment + "/", prefix);
          }
          this.levels.add(newLevelMap);
          prefix += segment + "/";
        }
      }
    }
  }

  /**
   * Moves up one folder; at depth 0 it returns null and leaves the stack unchanged.
   */
  public static String popSegment() {
    String poppedSegment;
    if (ClassList.savedMode > 0) {
      --ClassList.savedMode;
      poppedSegment = (String) ClassList.pathStack.pop();
    } else {
      poppedSegment = null;
    }

    return poppedSegment;
  }

  /**
   * Joins the stack's entries from bottom to top; for example, ["a/","b/"] gives "a/b/" and an
   * empty stack gives "".
   */
  public static String currentPath() {
    StringBuilder currentPath = new StringBuilder("");
    Iterator iterator = ClassList.pathStack.iterator();

    while (iterator.hasNext()) {
      String segment = (String) iterator.next();
      currentPath.append(segment);
    }

    return currentPath.toString();
  }

  public final List listChildren() {
    String currentPath = currentPath();
    Map levelMap = null;
    ArrayList children = new ArrayList();
    // A rebuilt tree can be shallower than the path: climb until the level exists.
    while (ClassList.savedMode >= 0 && this.levels.size() > 0
        && (ClassList.savedMode >= this.levels.size() || (levelMap =
        (Map) this.levels.get(ClassList.savedMode)) == null)) {
      popSegment();
    }

    // levelMap stays null only when levels is empty, and the result is then an empty list.
    if (levelMap != null) {
      Iterator iterator = levelMap.keySet().iterator();

      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        // A key is a child only when its stored parent equals the current path.
        if (currentPath.equals(levelMap.get(key))) {
          int lastSlash;
          // The search for the previous slash skips a folder key's own trailing slash, so "a/b/"
          // yields "b/" and "a/b/C" yields "C".
          if (key.endsWith("/")) {
            lastSlash =
                key.lastIndexOf("/", key.length() - 2);
          } else {
            lastSlash = key.lastIndexOf("/");
          }

          if (lastSlash != -1) {
            key = key.substring(lastSlash + 1);
          }

          children.add(key);
        }
      }

      // Ordered by ClassNameComparator.
      Collections.sort(children, this.comparator);
      return children;
    } else {
      return children;
    }
  }
}
