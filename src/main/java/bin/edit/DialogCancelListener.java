/*
 * Stops a running match search when its progress dialog is cancelled, by flagging the task and
 * then cancelling it without interrupting.
 */
package bin.edit;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final FindMatchesTask task;
  
  DialogCancelListener(FindMatchesTask task)
  {
    this.task = task;
  }
  
  public final void onCancel(DialogInterface dialog)
  {
    FindMatchesTask.markCancelled(this.task);
    this.task.cancel(false);
  }
}
