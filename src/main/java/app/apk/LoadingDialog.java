/*
 * Loading dialog with a custom layout whose title text can be changed. Keys are blocked through
 * KeyBlocker unless the dialog is made cancelable, and touches outside it never close it.
 */
package app.apk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bin.editor.Main;

import com.yuewen.mt.R;

public final class LoadingDialog extends Dialog
{
	private TextView titleView;
	
	private View view;

	public LoadingDialog()
	{
		this(Main.instance);
	}

	public LoadingDialog(Context context)
	{
		super(context, R.style.dialog);
		// Inflated here rather than in onCreate, so setMessage and setTitle work before the dialog
		// is first shown.
		this.view = getLayoutInflater().inflate(R.layout.dg_load, null);
		// Non-cancelable by default: all keys are consumed until setCancelable(true).
		this.setOnKeyListener(new KeyBlocker(this));
		this.titleView = (TextView)this.view.findViewById(R.id.title);
	}

	public final void setMessage(String msg)
	{
		this.titleView.setText(msg);
	}

	@Override
	public final void setCancelable(boolean flag)
	{
		super.setCancelable(flag);
		// A cancelable one lets Back through to its cancel listener.
		this.setOnKeyListener(flag ? null : new KeyBlocker(this));
	}

	@Override
	public final void setTitle(CharSequence title)
	{
		// Both title setters and setMessage write to the same text view in the layout.
		this.titleView.setText(title);
	}

	@Override
	public final void setTitle(int title)
	{
		this.titleView.setText(title);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view inflated in the constructor becomes the content only now, when the dialog is
		// first created.
		this.setContentView(view);
		this.setCanceledOnTouchOutside(false);
	}
}
