/*
 * Runs after a move or copy thread finishes. It preselects the handled names, refreshes the
 * panels, and shows a cancel or success toast depending on the host's cancelled flag.
 */
package app.apk;

import bin.editor.Main;

import com.yuewen.mt.R;

final class MoveFinishTask implements Runnable {

  final MoveThread owner;
  private final String[] files;
  private final boolean copyMode;

  MoveFinishTask(MoveThread task, boolean copy, String[] paths) {
    owner = task;
    copyMode = copy;
    files = paths;
  }

  public final void run() {
    if (copyMode) {
      FileBrowser fromPanel = Main.inactivePanel();
      FileBrowser toPanel = Main.currentPanel();
      // Only a single copied name is preselected in the target panel; with several names, none are
      // selected.
      if (files.length == 1) toPanel.selectedNames.addAll(files);
      toPanel.reload();
      // This is a plain string prefix test. For example, "/sdcard/a" starts with "/sdcard", so
      // checkHome runs.
      if (fromPanel.rootPath.startsWith(toPanel.rootPath))
        fromPanel.checkHome();
      else
        fromPanel.updateTitle();
    } else {
      Main.inactivePanel().selectedNames.addAll(files);
      Main.currentPanel().reload();
      Main.inactivePanel().reload();
    }

    if (owner.host.cancelled)
      Main.toastShort(R.string.cancelOperation);
    else
      Main.toastShort(R.string.move_s);
  }
}
