/*
 * Runs the name-only recursive scan from the dialog's path in the background, then sends message 1
 * to show the results.
 */
package app.apk;

final class DirScanThread extends Thread {

  final FileSearcher owner;

  DirScanThread(FileSearcher searcher) {
    super();
    this.owner = searcher;
  }

  public final void run() {
    owner.scanDirectory(owner.owner.path);
    owner.handler.sendEmptyMessage(1);
  }
}
