/*
 * Runs the shell script at scriptPath and shows its output in a monospaced view. onCreate tries a
 * root shell when RootCheck.rootEnabled is set and falls back to plain sh. It then writes a
 * command that runs the script and exits. The activity's own run loop polls stdout, then stderr.
 * It strips ANSI colour codes and sends each chunk to ExcuShHandler as message 0 under key "k".
 * After each chunk it waits on the waiting flag. The reader thread and OutputScrollThread are
 * started alongside. Back stops the loops and destroys the process.
 */
package bin.editor;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewen.mt.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.apk.RootCheck;

public class ExcuSh extends Activity implements Runnable {
	/**
	 * appendOutput sets this true after each chunk is handed on.
	 */
	boolean outputReady;
	/**
	 * While this is true, appendOutput holds the polling thread.
	 */
	boolean waiting;
	private Thread readerThread = new ExcuShWaiter(this);
	/**
	 * Read once in onCreate; a null value becomes the text "null".
	 */
	public static String scriptPath;
	private DataOutputStream stdin;
	private DataInputStream stderr;
	private DataInputStream stdout;
	/**
	 * Ends the polling loop in run.
	 */
	boolean finished = false;
	Process process;
	boolean running = true;
	TextView outputView;
	HVScrollView scrollView;
	Handler handler;
	
	private void appendOutput(final String data){
		if(data!=null){
			Bundle b=new Bundle();
			StringBuffer sb=new StringBuffer(data);
			stripAnsiCodes(sb);
			b.putString("k", sb.toString());
			Message msg = new Message();
			msg.setData(b);
			msg.what = 0;
			handler.sendMessage(msg);
			// Sleeps in 50 ms steps while waiting is set, so the next read is delayed too.
			while(waiting){
				try{Thread.sleep(50);}catch(InterruptedException e){}
			}
			outputReady=true;
		}
	}

	private static void stripAnsiCodes(StringBuffer sb) {
		int pos;
		// Removes each span from an ESC to the next 'm' inclusive, so "\033[31mred\033[0m" becomes
		// "red". An ESC with no later 'm' stops the loop and stays in the text.
		while ((pos = sb.indexOf("\033")) != -1) {
			int pos2 = sb.indexOf("m", pos);
			if (pos2 == -1)
				break;
			sb.delete(pos, pos2 + 1);
		}
	}
    public final String readOutput() {
    	String data = null;
		try {
			// stdout is drained first, and stderr is read only when stdout has nothing at that
			// moment. The method returns null when neither has bytes or on IOException, and the
			// caller then sleeps.
			if (stdout.available() != 0) {
				byte[] out = new byte[stdout.available()];
				stdout.readFully(out);
				data = new String(out, "utf-8");
			}else if (stderr.available() != 0) {
				byte[] err = new byte[stderr.available()];
				stderr.readFully(err);
				data = new String(err, "utf-8");
			}
		} catch (IOException e) {
		}
		return data;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(!Main.created){
        	android.os.Process.killProcess(android.os.Process.myPid());return;
        }
		setContentView(R.layout.act_excu);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		outputView = (TextView)findViewById(R.id.editText2);
		scrollView=(HVScrollView)findViewById(R.id.csv);
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    outputView.setMaxWidth((int) ((dm.widthPixels*1.5)));		
		Typeface tf = Typeface.MONOSPACE;
		outputView.setTypeface(tf);
		scrollView.setOnTouchListener(new ExcuShTouchListener(this));
		// Assigned before any thread starts, because the waiter and appendOutput send to this handler.
		handler=new ExcuShHandler(this);
		// escape single quotes so the path stays one shell argument
		String quotedPath = String.valueOf(scriptPath).replace("'", "'\\''");
		boolean started = false;
		if(RootCheck.rootEnabled){
			 try {
				 String s="su";
				 // The rootcheck.su system property can replace the command; otherwise it is built
				 // from s.
				 process = Runtime.getRuntime().exec(System.getProperty("rootcheck.su", new String(new char[]{s.charAt(0),s.charAt(1)})));
				 stdin = new DataOutputStream(process.getOutputStream());
				 stdout = new DataInputStream(process.getInputStream());
				 stderr = new DataInputStream(process.getErrorStream());
				 // Sends sh 'path' then exit, so the shell quits after the script. A path a'b is
				 // sent as 'a'\''b'.
				 String command=new StringBuffer("sh '").append(quotedPath).append('\'').append('\n').append("exit\n").toString();
				 stdin.write(command.getBytes("utf-8"));
				 stdin.flush();
				 // The reader starts only after the command is written. started is set last, so
				 // any exception leads to the plain shell.
				 readerThread.start();
				 started = true;
			} catch (Exception e) {
				 // a root shell that took no command is ended before the plain one starts
				 if (process != null) process.destroy();
		    }
		}
		// fall back to a plain shell when root is unavailable or failed
		if(!started){
			try {
				process = Runtime.getRuntime().exec("sh");
				stdin = new DataOutputStream(process.getOutputStream());
				stdout = new DataInputStream(process.getInputStream());
				stderr = new DataInputStream(process.getErrorStream());
				String command=new StringBuffer("sh '").append(quotedPath).append('\'').append('\n').append("exit\n").toString();
				stdin.write(command.getBytes("utf-8"));
				stdin.flush();
				readerThread.start();
		    } catch (Exception e) {
				// Setting finished makes the polling loop started below end at once.
				finished=true;
		    	findViewById(R.id.progressBar1).setVisibility(View.GONE);
		    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		    }
		}
		// Both threads start whether or not a shell is running.
		new OutputScrollThread(this).start();
		new Thread(this).start();
	}
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		// Stops both loops and kills the shell; super still handles the key as usual.
    		running=false;
    		finished=true;
    		if(process!=null) process.destroy();
    	}
		return super.onKeyDown(keyCode, event);
    }
	public void run() {
		// When no output is waiting, the loop polls every 300 ms.
		while(!finished){
			String msg = readOutput();
			if(msg!=null){
				appendOutput(msg);
			}else{
				try{Thread.sleep(300);}catch(InterruptedException e){}	
			}
		}
	}
}
