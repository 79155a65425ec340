/*
 * Worker that rebuilds owner.path from owner.info, scans it through owner.scan, and then sends
 * message 1 to mark the scan done.
 */
package app.apk;

final class PathUpdateThread extends Thread {
    final FileProperty owner;

    PathUpdateThread(FileProperty property) {
        super();
        owner = property;
    }

    @Override
    public void run() {
        owner.path = new StringBuilder(String.valueOf(owner.info.directory)).append(owner.info.name).toString();
        owner.scan(owner.path);
        owner.handler.sendEmptyMessage(1);
    }
}
