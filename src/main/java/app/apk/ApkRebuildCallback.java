/*
 * Confirmation callback for the coexisting-copy action. run does nothing; isDone shows a progress
 * dialog and starts ApkRebuildThread with handlers for status text, percentage and final result.
 * It returns true immediately while the thread does the work.
 */
package app.apk;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuewen.mt.R;

final class ApkRebuildCallback extends Task{
	
	final ApkOptionsDialog owner;
	ApkRebuildCallback(ApkOptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run(){}

	@Override
	public boolean isDone(){
		LayoutDialog d=new LayoutDialog(R.layout.dg_deal_apk,false);
		ProgressBar progressBar1 =(ProgressBar) d.findViewById(R.id.progressBar1);
		TextView title=(TextView) d.findViewById(R.id.title);
		d.show();
		
		Handler modalHandler=new DismissHandler(owner, d);
		Handler titleHandler=new TextUpdateHandler(owner, title);
		Handler processHandler=new RebuildProgressHandler(owner, progressBar1);
		Thread t=new ApkRebuildThread(owner, titleHandler, processHandler, modalHandler);
		t.start();
		return true;
	}
}
