package bin.editor;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the text of Main.postMessage.
 */
final class TaskHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		Main.toastLongText((String) msg.obj);
	}
}
