/*
 * Walks the given names under prefix on a worker thread and adds counts and total size into the
 * shared FileProperty. It sends message 0 for progress and message 1 when it is done. Directories
 * are counted and then handed to owner.scan for their contents.
 */
package app.apk;

final class FileScanThread extends Thread {
    final FileProperty owner;
    private final String[] names;
    private final String prefix;

    FileScanThread(FileProperty property, String[] strArray, String string) {
        owner = property;
        names = strArray;
        prefix = string;
    }

    public final void run() {
        for(String name : names) {
            // A dismissed dialog stops the walk without sending the finish message.
            if(owner.dismissed) {
                return;
            }
            owner.info = RootFileUtils.statEntry(owner.path = new StringBuilder(String.valueOf(prefix)).append(name).toString());
            if(owner.info.isDirectory) {
                ++owner.folderCount;
                // The folder count is shown before the scan of that folder, which may take long.
                owner.handler.sendEmptyMessage(0);
                owner.scan(new StringBuilder(String.valueOf(owner.info.directory)).append(owner.info.name).toString());
            } else {
                ++owner.fileCount;
                // Negative sizes are clamped to 0, so they cannot lower the total.
                owner.totalSize += Math.max(owner.info.size, ((long)0));
            }
            owner.handler.sendEmptyMessage(0);
        }
        owner.handler.sendEmptyMessage(1);
    }
}
