package app.apk;

final class DirectoryZipEntry extends RarEntry {
   final ArchiveReader owner;

   DirectoryZipEntry(ArchiveReader owner, String name) {
      super(name);
      this.owner = owner;
   }

   public final boolean isDirectory() {
      return true;
   }
}
