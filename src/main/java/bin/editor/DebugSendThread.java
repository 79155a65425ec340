package bin.editor;

import android.os.Handler;

/**
 * Sends the user's note and the crash log, then reports to the handler: 0 sent, 1 failed.
 */
final class DebugSendThread extends Thread {
	private final Handler handler;
	private final String report;

	DebugSendThread(Debug debug, Handler h) {
		handler = h;
		report = debug.messageText.getText() + "\n" + debug.logText;
	}

	public final void run() {
		handler.sendEmptyMessage(Debug.sendReport(report) ? 0 : 1);
	}
}
