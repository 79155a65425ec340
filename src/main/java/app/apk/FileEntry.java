/*
 * Holds one path and the octal mode SecureFile recorded for it.
 */
package app.apk;

final class FileEntry {
    final SecureFile owner;
    String permissions;
    String path;

    private FileEntry(SecureFile owner) {
        this.owner = owner;
    }

    FileEntry(SecureFile owner, byte unused) {
        this(owner);
    }
}
