/*
 * Runs the size- and content-filtered recursive search from the dialog's path in the background,
 * then sends message 1 to show the results.
 */
package app.apk;

final class DeepSearchThread extends Thread {

  final FileSearcher owner;

  DeepSearchThread(FileSearcher searcher) {
    super();
    this.owner = searcher;
  }

  public final void run() {
    owner.searchDirectory(owner.owner.path);
    owner.handler.sendEmptyMessage(1);
  }
}
