package app.apk;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

/**
 * Keys are blocked and touches outside are ignored, so only code can dismiss this dialog.
 */
public final class LoadingDialog extends Dialog
{
	private TextView titleView;
	
	private View view;

	public LoadingDialog()
	{
		super(Main.instance, R.style.dialog);
		// Inflated in the constructor rather than in onCreate, so setMessage works before show().
		this.view = Main.instance.getLayoutInflater().inflate(R.layout.dg_load, null);
		this.setOnKeyListener(new KeyBlocker(this));
		this.titleView = (TextView)this.view.findViewById(R.id.title);
	}

	public final void setMessage(String msg)
	{
		this.titleView.setText(msg);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(false);
	}
}
