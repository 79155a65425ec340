/*
 * Represents an archive entry that always reports itself as a directory and keeps the
 * ArchiveReader it came from.
 */
package app.apk;

final class DirectoryFile extends ArchiveEntry {
   final ArchiveReader owner;

   DirectoryFile(ArchiveReader owner, String name) {
      super(name);
      this.owner = owner;
   }

   public final boolean isDirectory() {
      return true;
   }
}
