/*
 * Key listener for LoadingDialog that consumes every key event, so Back and other keys can't close
 * the dialog while it isn't cancelable.
 */
package app.apk;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBlocker implements DialogInterface.OnKeyListener
{
    final LoadingDialog owner;
    
    KeyBlocker(LoadingDialog owner)
    {
    	this.owner = owner;
    }

	@Override
	public final boolean onKey(DialogInterface dlg, int keyCode, KeyEvent msg)
	{
		return true;
	}
}
