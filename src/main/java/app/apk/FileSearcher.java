/*
 * Walks a directory tree on a worker thread and adds entries whose names match a wildcard pattern
 * to the dialog manager's results. The constructor clears those results, builds the progress
 * dialog and handler, and splits the search pattern into pieces once. startScan or startSearch
 * then closes the search dialog and starts a thread that runs scanDirectory or searchDirectory.
 * Both walks send message 0 so the handler displays currentDir. The cancel button only sets the
 * cancelled flag, which the walks poll before each entry.
 */
package app.apk;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.util.Vector;

final class FileSearcher implements View.OnClickListener {

  final FileSearchDialog owner;
  private View cancelButton;
  LayoutDialog progressDialog;
  TextView messageView;
  /**
   * Volatile because onClick writes it on the UI thread while the worker thread reads it.
   */
  public volatile boolean cancelled;
  private String[] patterns;
  Handler handler;
  /**
   * Written by the worker and read by the handler on the UI thread, so the displayed path may
   * already be out of date.
   */
  String currentDir;

  public FileSearcher(FileSearchDialog searchDialog) {
    super();

    this.owner = searchDialog;
    this.cancelled = false;

    FileSearchDialog.dialogManager.reset();
    this.progressDialog = new LayoutDialog(R.layout.dg_deal_bottom, false);
    this.messageView = (TextView)this.progressDialog.findViewById(R.id.msg);
    this.cancelButton = this.progressDialog.findViewById(R.id.cancel);
    this.cancelButton.setOnClickListener(this);
    this.handler = new SearchHandler(this);
    // In this mode the pattern is lowercased here and each entry name is lowercased in
    // matchesName, so matching ignores case. Otherwise matching is case-sensitive.
    if (FileSearchDialog.matchWholeName) {
      this.patterns = FileSearcher.splitPatterns(FileSearchDialog.searchPattern
          .toLowerCase());
    } else {
      this.patterns = FileSearcher
          .splitPatterns(FileSearchDialog.searchPattern);
    }
  }

  /**
   * Matches files and directories alike, by name only, and descends into every directory whether
   * or not it matched. A null listFiles result adds nothing.
   */
  final void scanDirectory(String path) {
    this.currentDir = new StringBuilder(String.valueOf(path)).append("/")
        .toString();
    File currentFolder = new File(this.currentDir);
    File[] entries = currentFolder.listFiles();
    this.handler.sendEmptyMessage(0);

    if (entries != null) {
      for (File entry : entries) {
        if (this.cancelled) return;
        if (matchesName(entry.getName())) {
          FileSearchDialog.dialogManager.addResult(entry);
        }
        if (entry.isDirectory()) {
          this.scanDirectory(entry.getPath());
        }
      }
    }
  }

  /**
   * Only files can match; directories are walked but never added. A matching file must also fit
   * the size bounds, where -1 turns a bound off. When the exclude pattern is non-empty, the file
   * is kept only if matchesContent returns true using its detected charset.
   */
  final void searchDirectory(String path) {
    this.currentDir = new StringBuilder(String.valueOf(path)).append("/")
        .toString();
    File currentFolder = new File(this.currentDir);
    File[] entries = currentFolder.listFiles();
    this.handler.sendEmptyMessage(0);

    if (entries != null) {
      for (File entry : entries) {
        if (this.cancelled) return;
        if (entry.isDirectory()) {
          this.searchDirectory(entry.getPath());
        } else if (this.matchesName(entry.getName())) {
          // Shows the matching file's own path while its size and content are being checked.
          this.currentDir = entry.getPath();
          this.handler.sendEmptyMessage(0);
          if (owner.maxSize != -1 && entry.length() > owner.maxSize)
            continue;
          if (owner.minSize != -1 && entry.length() < owner.minSize)
            continue;
          if (FileSearchDialog.excludePattern.length() > 0) {
            if (!FileIntents.matchesContent(entry, FileCharsetDetector.detect(entry),
                FileSearchDialog.excludePattern)) {
              continue;
            }
          }
          FileSearchDialog.dialogManager.addResult(entry);
        }
      }
    }
  }

  /**
   * Example: "*ab*c" becomes "*ab*c*", with stars at 0, 3 and 5. Start 0 equals end 0, so nothing
   * is added. Then "ab" (1 to 3) and "c" (4 to 5) are added, and the search from 6 finds no star,
   * giving ["ab","c"]. Adjacent stars add nothing, so "*" alone yields no pieces.
   */
  private static String[] splitPatterns(String pattern) {
    Vector<String> tokens = new Vector<String>();
    if (pattern.indexOf("*") == -1) {
      tokens.add(pattern);
    } else {
      int start = 0;
      int end;
      if (!pattern.endsWith("*")) {
        pattern = new StringBuilder(String.valueOf(pattern)).append("*")
            .toString();
      }
      for (end = pattern.indexOf("*"); end != -1; end = pattern.indexOf("*",
          start)) {
        if (start != end) {
          tokens.add(pattern.substring(start, end));
        }
        start = end + 1;
      }
    }
    String[] result = new String[tokens.size()];
    tokens.copyInto(result);
    return result;
  }

  /**
   * With no pieces, every name matches. No position is anchored, so a pattern without stars is a
   * plain substring test. Example: "xabyc" against ["ab","c"] finds "ab" at 1, moves to 3, and
   * finds "c" at 4, so it matches.
   */
  private boolean matchesName(String entryName) {
    if (FileSearchDialog.matchWholeName) {
      entryName = entryName.toLowerCase();
    }
    int index = 0;
    // Each piece must appear in order, searched from where the previous one ended.
    for (String sub : this.patterns) {
      index = entryName.indexOf(sub, index);
      if (index == -1) return false;
      index += sub.length();
    }
    return true;
  }

  public final void startScan() {
    owner.dialog.dismiss();
    progressDialog.show();
    new DirScanThread(this).start();
  }

  public final void onClick(View v) {
    cancelled = true;
  }

  public final void startSearch() {
    owner.dialog.dismiss();
    progressDialog.show();
    new DeepSearchThread(this).start();
  }
}
