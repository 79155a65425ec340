/*
 * Progress dialog shared between the thread that builds it and a worker. The worker's calls to
 * setTitle, setMessage, setMax, updateProgress and updatePercent only store fields and post to
 * handlers. Those handlers change the views on the building thread. The cancel button sets
 * cancelled, which workers poll.
 */
package app.apk;

import android.app.Activity;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class ZipProgressDialog {
  public boolean cancelled = false;
  /**
   * maxProgress and message are written by the caller and read later, when the handler processes
   * the matching message.
   */
  int maxProgress;
  String message;
  /**
   * A Handler made without a Looper binds to the constructing thread's Looper, so the dialog must
   * be built on a thread that has one.
   */
  private Handler handler = new ZipProgressHandler(this);
  private Handler percentHandler = new PercentHandler(this);
  LayoutDialog dialog;
  ProgressBar mainProgress;
  ProgressBar subProgress;
  TextView messageView;
  TextView countView;
  TextView percentView;
  
  public ZipProgressDialog(int title){
	  this(Main.instance, title);
  }
  
  public ZipProgressDialog(Activity activity, int title) {
	  dialog = new LayoutDialog(activity, R.layout.zip_zipdeal, false);
	  mainProgress = (ProgressBar)dialog.findViewById(R.id.progressBar1);
	  subProgress = (ProgressBar)dialog.findViewById(R.id.progressBar2);
	  messageView = (TextView)dialog.findViewById(R.id.msg);
	  countView = (TextView)dialog.findViewById(R.id.textView1);
	  percentView = (TextView)dialog.findViewById(R.id.textView2);
	  ((TextView)dialog.findViewById(R.id.title)).setText(title);
	  messageView.setText(R.string.preparing);
	  // PercentHandler writes the percent into countView, ZipProgressHandler the count into percentView.
	  countView.setText("0%");
	  percentView.setText("0/0");
	  dialog.findViewById(R.id.cancel).setOnClickListener(new ZipCancelListener(this));
  }
  
  public final void dismiss()
	{
		dialog.dismiss();
	}
  
  public final void setTitle(int title){
	  handler.post(new TitleSetter(this, title));
  }
  
  public final void setMessage(String msg) {
    this.message=msg;
	handler.sendEmptyMessage(-1);
  }
  
  public final void show() {
	dialog.show();
  }
  
  /**
   * The message codes 0 and -1 are reserved for max and message, so updateProgress needs a value
   * of 1 or more; updateProgress(0) would only reset the max.
   */
  public final void setMax(int max) {
    this.maxProgress = max;
	handler.sendEmptyMessage(0);
  }
  
  public final void updateProgress(int i) {
	handler.sendEmptyMessage(i);
  }
  
  public final void updatePercent(int i) {
	percentHandler.sendEmptyMessage(i);
  }
}
