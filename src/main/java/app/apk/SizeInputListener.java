/*
 * Click handler for the size picker. The OK view parses a non-negative whole number, scales it by
 * the selected unit, and hands both the byte count and a label to the owner. Any other view just
 * closes the dialog.
 */
package app.apk;

import android.view.View;
import android.widget.RadioGroup;

import bin.editor.Main;

import com.yuewen.mt.R;

final class SizeInputListener implements View.OnClickListener
{
	final SizePickerDialog owner;
	
	private final View okView;
	private final RadioGroup group;

	SizeInputListener(SizePickerDialog owner, View okView, RadioGroup group)
	{
		this.owner = owner;
		this.okView = okView;
		this.group = group;
	}

	@Override
	public final void onClick(View v)
	{
		if(v == okView)
		{
			String s = owner.sizeInput.getText().toString().trim();
			Long value;
			try
			{
				// Decimal only; empty or fractional text fails here and keeps the dialog open.
				value = Long.valueOf(s);
			}
			catch(NumberFormatException e)
			{
				Main.toastShort(R.string.please_check_input);
				return;
			}
			// Negative numbers are refused the same way, with the dialog left open.
			if(value < 0)
			{
				Main.toastShort(R.string.please_check_input);
				return;
			}
			switch(group.getCheckedRadioButtonId())
			{
				case R.id.radio0:
					owner.onSizePicked(value, s + "B");
					break;
				case R.id.radio1:
					// Units are powers of 1024; e.g. 2 with KB gives 2048 bytes and the label 2KB.
					owner.onSizePicked(value * 1024, s + "KB");
					break;
				case R.id.radio2:
					owner.onSizePicked(value * 1024 * 1024, s + "MB");
					break;
				case R.id.radio3:
					owner.onSizePicked(value * 1024 * 1024 * 1024, s + "GB");
					break;
			}
			// Closes even when no unit button is checked, in which case the owner gets no value.
			owner.dialog.dismiss();
			return;
		}
		owner.dialog.dismiss();
	}
}
