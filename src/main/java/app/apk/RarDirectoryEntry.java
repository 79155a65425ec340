/*
 * Folder row without a file header; isDirectory answers true without consulting one.
 */
package app.apk;

final class RarDirectoryEntry extends RarEntry {
   final ArchiveReader owner;

   RarDirectoryEntry(ArchiveReader owner, String name) {
      super(name);
      this.owner = owner;
   }

   public final boolean isDirectory() {
      return true;
   }
}
