package bin.editor;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.yuewen.mt.R;

/**
 * The script screen's UI side: what 0 appends the output in the data key "k", 1 hides the
 * progress bar once the script ended, 2 scrolls the output to its end once it is laid out.
 */
final class ExcuShHandler extends Handler implements Runnable {
	final ExcuSh owner;

	ExcuShHandler(ExcuSh sh) {
		owner = sh;
	}

	public final void handleMessage(Message msg) {
		if (msg.what == 0)
			owner.outputView.append(msg.getData().getString("k"));
		else if (msg.what == 1)
			owner.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		else
			owner.scrollView.post(this);
	}

	public final void run() {
		owner.scrollView.scrollTo(owner.scrollView.getScrollX(), Integer.MAX_VALUE);
	}
}
