/*
 * Orders class-tree entries with folder names first, so "a/" sorts before "Z", then in plain
 * String order; compare never reads tree.
 */
package bin.editor;

import java.util.Comparator;

/**
 * Packages ("name/") before classes, each group by name.
 */
final class ClassNameComparator implements Comparator<String> {
  final ClassTree tree;

  ClassNameComparator(ClassTree tree) {
    this.tree = tree;
  }

  public final int compare(String a, String b) {
    boolean folderA = a.endsWith("/");
    if (folderA != b.endsWith("/"))
      return folderA ? -1 : 1;
    return a.compareTo(b);
  }
}
