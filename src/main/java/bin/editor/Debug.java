/*
 * Shows the contents of MT/DEBUG.log from external storage and can post it as a report. If the log
 * is missing, the process ends before anything is shown. A log that mentions OutOfMemoryError
 * disables sending. Send disables itself, shows a progress dialog and starts DebugSendThread with
 * a DebugToastHandler. sendReport posts one form field and reports success only on a specific
 * reply.
 */
package bin.editor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Debug extends Activity implements View.OnClickListener{
	StringBuffer logText=new StringBuffer();
	View exitButton;
	View sendButton;
	EditText messageText;
	
	static boolean sendReport(String msg){
		// The system property report.url points the report at another server, as on a test machine.
		String url_str = System.getProperty("report.url", new String("http://reports.example/mt/debug2.asp"));
		HttpPost request = new HttpPost(url_str);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message",msg));
		try {
			// The single "message" parameter is form-encoded as GB2312.
			request.setEntity(new UrlEncodedFormEntity(params, "GB2312"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				// Only status 200 with a body of exactly "send" counts as sent. Any other body
				// falls through to false, and so does any exception.
				if(strResult.equals("send")) return true;
			}else return false;
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	public void onClick(View arg0) {
		if(arg0 == sendButton){
			// Disabled at once, so one press sends one report.
			sendButton.setEnabled(false);
			SendProgressDialog pd=new SendProgressDialog(this);
			pd.show();
			DebugToastHandler handler=new DebugToastHandler(this, pd);
			new DebugSendThread(this,handler).start();
		}else{
	    	// Any other click comes from the exit button and ends the process.
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	System.exit(0);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_debug);
		try {
			File log=new File(Environment.getExternalStorageDirectory()+"/MT", "DEBUG.log");
			if(log.exists()){
				FileInputStream fileDat = new FileInputStream(log);
				// The buffer is sized from available() and filled by one read.
				byte[] fileData = new byte[fileDat.available()];
				fileDat.read(fileData);
				fileDat.close();
				logText.append(new String(fileData, "utf-8"));
			}else{
		    	// With no log there is nothing to show, so the process ends.
		    	android.os.Process.killProcess(android.os.Process.myPid());
		    	System.exit(0);
			}
		} catch(Exception e) {}
		sendButton=findViewById(R.id.button1);
		exitButton=findViewById(R.id.button2);
		TextView logTextView = (TextView)findViewById(R.id.textView1);
		logTextView.setText(logText.toString());
		messageText=(EditText)findViewById(R.id.editText1);
		// Such a log cannot be sent: Send stays disabled and the message field shows a fixed text
		// instead.
		if(logText.indexOf("OutOfMemoryError") != -1){
			sendButton.setEnabled(false);
			messageText.setText(R.string.out_of_menory);
		}else sendButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}
}
