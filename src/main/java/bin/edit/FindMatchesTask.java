/*
 * Runs the owner's pattern over its text in the background, appending each match's start and end
 * to the owner's match list behind a cancelable loading dialog. Completion and cancellation both
 * go through finish, which dismisses the dialog, hands the list to the owner's listener and marks
 * the owner stopped.
 */
package bin.edit;

import android.os.AsyncTask;

import com.yuewen.mt.R;

import java.util.regex.Matcher;

import app.apk.LoadingDialog;

final class FindMatchesTask
  extends AsyncTask
{
  /**
   * Set by the dialog's cancel listener and checked after each match; matches found before a
   * cancel stay in the list and are still delivered.
   */
  boolean cancelled;
  private LoadingDialog progressDialog;
  final SearchHost owner;
  
  FindMatchesTask(SearchHost owner)
  {
    this.owner = owner;
  }
  
  private void finish()
  {
    this.progressDialog.dismiss();
    this.progressDialog = null;
    this.owner.listener.setMatches(this.owner.matches);
    SearchHost.markStopped(this.owner);
  }
  
  static void markCancelled(FindMatchesTask task)
  {
    task.cancelled = true;
  }
  
  protected final Object doInBackground(Object[] params)
  {
    if (!isCancelled())
    {
      Matcher matcher = this.owner.pattern.matcher(this.owner.text);
      while (matcher.find())
      {
        Match match = new Match();
        match.start = matcher.start();
        match.end = matcher.end();
        this.owner.matches.add(match);
        if (this.cancelled) {
          break;
        }
      }
    }
    return Boolean.valueOf(true);
  }
  
  protected final void onCancelled()
  {
    super.onCancelled();
    finish();
  }
  
  protected final void onPostExecute(Object result)
  {
    finish();
  }
  
  protected final void onPreExecute()
  {
    this.cancelled = false;
    this.progressDialog = new LoadingDialog(this.owner.activity);
    this.progressDialog.setTitle(R.string.deal_ing);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setOnCancelListener(new DialogCancelListener(this));
    this.progressDialog.show();
    SearchHost.markRunning(this.owner);
  }
}
