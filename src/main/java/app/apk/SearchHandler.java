/*
 * Runs on the handler's thread. Message 0 shows the searcher's current directory; any other code
 * closes the progress dialog and shows the collected results.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

final class SearchHandler extends Handler {

  final FileSearcher owner;

  SearchHandler(FileSearcher searcher) {
    super();
    this.owner = searcher;
  }

  public final void handleMessage(Message msg) {
    if (msg.what == 0) {
      owner.messageView.setText(owner.currentDir);
    } else {
      owner.progressDialog.dismiss();
      FileSearchDialog.dialogManager.showResults(owner.owner);
    }
  }
}
