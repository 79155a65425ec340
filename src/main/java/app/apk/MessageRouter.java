/*
 * Handler behind FileOpener.messageHandler that turns the background openers' codes into loading
 * and error UI on Main.
 */
package app.apk;

import android.os.Handler;
import android.os.Message;

import bin.editor.Main;

public final class MessageRouter extends Handler
{
	//1:显示加载提示 2:隐藏加载提示 5:隐藏加载提示并显示错误
    @Override
    public final void handleMessage(Message msg)
	{
        switch(msg.what)
        {
	        case 1:
	            Main.instance.showLoading();
	            break;
	        case 2:
	            Main.instance.hideLoading();
	            break;
	        // Code 5 carries the error text in obj as a String; codes other than 1, 2 and 5 are
	        // ignored.
	        case 5:
	            Main.instance.hideLoading();
	            Main.showError(Main.instance, (String)msg.obj);
	            break;
        }
	}
}
