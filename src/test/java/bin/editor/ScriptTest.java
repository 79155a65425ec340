/*
 * Runs shell scripts from the left panel through ExcuSh and checks its output view, then checks
 * the crash report path through Debug. choose() taps a script, picks an option in the dialog that
 * opens and returns what Main started for a result, which the tests build by hand with
 * Robolectric. The rooted test routes the run through a su script under stubs, named by the
 * rootcheck.su property. reset() clears that property and report.url after each test so that the
 * next test starts unrooted.
 */
package bin.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.apk.Bootstrap;
import app.apk.RootCheck;
import bin.edit.TextEditor;
import report.ReportServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScriptTest extends AppTest {

	@After
	public void reset() {
		System.clearProperty("rootcheck.su");
		System.clearProperty("report.url");
		// RootCheck keeps static state such as rootEnabled, so it is closed here as well.
		RootCheck.close();
	}

	/** Taps the script in the panel and picks the dialog's option; returns what was started for a result. */
	private IntentForResult choose(String name, int option) {
		tap(Main.leftPanel, row(Main.leftPanel, name));
		Dialog d = dialog();
		assertEquals(name, text(d, R.id.title));
		click(d, option);
		assertFalse(d.isShowing());
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static String out(ExcuSh sh) {
		return sh.outputView.getText().toString();
	}

	private static boolean atEnd(ExcuSh sh) {
		// True only when the view is scrolled and its bottom edge reaches the end of the output;
		// requiring scrollY above 0 means output shorter than the view never counts as at the end.
		return sh.scrollView.getScrollY() > 0 && sh.scrollView.getScrollY() + sh.scrollView.getHeight() >= sh.outputView.getHeight();
	}

	private static void touch(View v, int action, float y, long t) {
		// One pointer at x 10 and the given y, with down time and event time both t; the event is
		// recycled after dispatch, as obtained events are meant to be.
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void scriptRunsWithOutputAndReturningRefreshesFolder() throws Exception {
		File dir = tmp.newFolder("scripts");
		// The script writes an ANSI-coloured line, one line to stderr, 200 numbers, creates
		// made.txt and ends with end. Together these cover colour stripping, stderr capture, long
		// output and a change to the folder.
		write(new File(dir, "run.sh"), "printf '\\033[1;31mred\\033[0m plain\\n'\necho oops >&2\nseq 1 200\ntouch '" + dir + "/made.txt'\necho end\n");
		start(dir);
		IntentForResult run = choose("run.sh", R.id.w_execute);
		// Execute is started for request 2, and open-as-text below for request 1.
		assertEquals(2, run.requestCode);
		ExcuSh sh = Robolectric.buildActivity(ExcuSh.class, run.intent).setup().visible().get();
		waitUntil(() -> out(sh).contains("end") && sh.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertTrue(out(sh).contains("red plain\n") && out(sh).contains("oops\n") && out(sh).contains("\n200\n"));
		// The escape sequences are removed from the shown text, leaving only red plain.
		assertFalse(out(sh).contains("\033"));
		waitUntil(() -> atEnd(sh));

		assertEquals(-1, row(Main.leftPanel, "made.txt"));
		// The panel is not refreshed while the script runs; the result, even RESULT_CANCELED,
		// makes Main reload the folder and show made.txt.
		shadowOf(main).receiveResult(run.intent, Activity.RESULT_CANCELED, null);
		waitUntil(() -> row(Main.leftPanel, "made.txt") != -1);

		// the dialog's other option opens the script as text
		IntentForResult open = choose("run.sh", R.id.w_text);
		assertEquals(1, open.requestCode);
		assertEquals(TextEditor.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(new File(dir, "run.sh").getPath(), open.intent.getData().getPath());
	}

	@Test
	public void rootedRunGoesThroughSuTouchPausesOutputBackStops() throws Exception {
		File dir = tmp.newFolder("slow");
		File go = new File(dir, "go"), go2 = new File(dir, "go2");
		// The script prints its parent's command line with NULs turned to spaces, which shows that
		// it ran under su. It then waits on the go and go2 files, so the test decides when each
		// chunk of output appears; the closing sleep keeps it alive for Back.
		write(new File(dir, "slow.sh"), "tr '\\0' ' ' < /proc/$PPID/cmdline; echo\nseq 1 100\nwhile [ ! -f " + go + " ]; do sleep 0.1; done\necho second\n"
				+ "while [ ! -f " + go2 + " ]; do sleep 0.1; done\necho third\nsleep 30\n");
		start(dir);
		System.setProperty("rootcheck.su", new File("stubs/su").getAbsolutePath());
		RootCheck.check();
		assertTrue(RootCheck.rootEnabled);
		ExcuSh sh = Robolectric.buildActivity(ExcuSh.class, choose("slow.sh", R.id.w_execute).intent).setup().visible().get();
		waitUntil(() -> out(sh).contains("\n100\n") && atEnd(sh));
		assertTrue(out(sh).startsWith("/bin/sh " + new File("stubs/su").getAbsolutePath()));

		// a finger on the output: it is dragged to the top and stays there; output after the next chunk waits
		long t = SystemClock.uptimeMillis();
		touch(sh.scrollView, MotionEvent.ACTION_DOWN, 10, t);
		// Dragging down by the current scroll plus 50 pulls the view to the top.
		touch(sh.scrollView, MotionEvent.ACTION_MOVE, 10 + sh.scrollView.getScrollY() + 50, t + 100);
		assertEquals(0, sh.scrollView.getScrollY());
		write(go, "");
		waitUntil(() -> out(sh).contains("second"));
		write(go2, "");
		// go2 exists now, but with the finger still down, third must not show even after a second
		// and a half.
		Thread.sleep(1500);
		waitUntil(() -> true);
		assertFalse(out(sh).contains("third"));
		assertEquals(0, sh.scrollView.getScrollY());
		// Lifting the finger lets the held output through, and scrolling returns to the end.
		touch(sh.scrollView, MotionEvent.ACTION_UP, 10 + sh.scrollView.getScrollY() + 50, t + 3000);
		waitUntil(() -> out(sh).contains("third") && atEnd(sh));

		// Back stops the running script
		sh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sh.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The process ends within five seconds although the script still had its 30 second sleep
		// ahead, so Back stopped it.
		assertTrue(sh.process.waitFor(5, TimeUnit.SECONDS));
		assertTrue(sh.isFinishing());
	}

	@Test
	public void crashWritesLogAndDebugSendsIt() throws Exception {
		start(tmp.newFolder("home"));
		Bootstrap.log.append("ls output kept\n");
		// An uncaught exception on a plain thread reaches the app's handler, which starts Debug
		// from the application with the log.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Debug.class.getName(), started.getComponent().getClassName());
		Debug debug = Robolectric.buildActivity(Debug.class, started).setup().get();
		String log = ((TextView) debug.findViewById(R.id.textView1)).getText().toString();
		assertTrue(log.contains("IllegalStateException: boom") && log.contains("ls output kept"));
		((TextView) debug.findViewById(R.id.editText1)).setText("tapped a file");

		// Port 0 lets the report server take any free port, and url() gives its address for
		// report.url.
		ReportServer server = new ReportServer(0);
		try {
			// a server that does not take it: failure, and the button can be used again
			System.setProperty("report.url", server.url().replace("debug2.asp", "none"));
			View send = debug.findViewById(R.id.button1);
			send.performClick();
			// The button stays disabled while a send is under way and is enabled again once it
			// fails.
			assertFalse(send.isEnabled());
			waitUntil(() -> debug.getString(R.string.send_f).equals(toast()));
			assertTrue(send.isEnabled());
			System.setProperty("report.url", server.url());
			send.performClick();
			waitUntil(() -> debug.getString(R.string.send_s).equals(toast()));
			assertEquals(1, server.messages.size());
			// The report starts with the user's text on its own line and also holds the crash log.
			assertTrue(server.messages.get(0).startsWith("tapped a file\n") && server.messages.get(0).contains("boom"));
		} finally {
			server.stop();
		}

		// an out-of-memory log is not sent
		write(new File(Environment.getExternalStorageDirectory(), "MT/DEBUG.log"), "java.lang.OutOfMemoryError");
		// A Debug started afresh reads MT/DEBUG.log from external storage, so it sees the
		// out-of-memory log, disables sending and shows out_of_menory instead.
		Debug oom = Robolectric.buildActivity(Debug.class, started).setup().get();
		assertFalse(oom.findViewById(R.id.button1).isEnabled());
		assertEquals(oom.getString(R.string.out_of_menory), ((TextView) oom.findViewById(R.id.editText1)).getText().toString());
	}
}
