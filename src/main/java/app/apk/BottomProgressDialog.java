/*
 * Shows a bottom dialog with a message line and a cancel view as soon as it is constructed. Worker
 * threads send text updates and a dismiss request through a ProgressDialogHandler, so the views
 * are only touched on that handler's thread. Cancel only sets the public cancelled flag, which
 * workers have to poll themselves.
 */
package app.apk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.yuewen.mt.R;

public final class BottomProgressDialog implements View.OnClickListener {
    LayoutDialog dialog;
    TextView messageView;
    public boolean cancelled;
    private Handler handler;
    private View cancelView;

    public BottomProgressDialog(final Activity activity) {
        super();
        this.cancelled = false;
        this.dialog = new LayoutDialog(activity, R.layout.dg_deal_bottom, false);
        this.messageView = (TextView) this.dialog.findViewById(R.id.msg);
        this.cancelView = this.dialog.findViewById(R.id.cancel);
        this.cancelView.setOnClickListener(this);
        this.handler = new ProgressDialogHandler(this);
        this.dialog.show();
    }

    public final void dismissProgress() {
        // Sends what 1, and the handler dismisses the dialog for any what other than 0.
        this.handler.sendEmptyMessage(1);
    }

    public final void updateMessage(final String s) {
        final Message message = new Message();
        message.obj = s;
        message.what = 0;
        this.handler.sendMessage(message);
    }

    @Override
    public final void onClick(final View view) {
        // Does not close the dialog; the worker that reads the flag decides what to do.
        this.cancelled = true;
    }
}
