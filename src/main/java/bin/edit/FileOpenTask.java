/*
 * Loads a text file in the background, from a content URI or a file path, and hands the text,
 * path, encoding, line ending and jump offset to a listener. onPreExecute shows a loading dialog.
 * doInBackground calls loadFile, which opens the stream and passes it to readStream. readStream
 * guesses the encoding and line ending from the first 64 KiB, rewinds, and joins the decoded lines
 * with '\n'. Paths the app cannot read are retried through root. onPostExecute dismisses the
 * dialog and calls the listener even when the text is null.
 */
package bin.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import com.yuewen.mt.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import util.CharsetDetector;
import app.apk.FileUtils;
import app.apk.LoadingDialog;
import app.apk.RootCheck;
import app.apk.SecureFile;
import android.widget.Toast;

import bin.edit.text.TextContent;

public final class FileOpenTask
	extends AsyncTask {
	private Activity activity;
	private ContentResolver contentResolver;
	/**
	 * 1-based line whose start offset becomes jumpOffset; a value of 0 or below never matches a
	 * line.
	 */
	private int lineNumber;
	FileOpenListener listener = null;
	/**
	 * Stays -1 when the file has fewer lines than lineNumber.
	 */
	private int jumpOffset = -1;
	/**
	 * Set before execute to read with this encoding instead of the detected one.
	 */
	String encoding;
	private int lineEnding;
	private String path;
	/**
	 * Set only when reading runs out of memory, which tells that case apart from a plain read
	 * error.
	 */
	boolean failed = false;
	private LoadingDialog progressDialog;

	public FileOpenTask(Activity activity, FileOpenListener listener, int lineNumber) {
		this.listener = listener;
		this.activity = activity;
		this.lineNumber = lineNumber;
		this.contentResolver = this.activity.getContentResolver();
	}

	/**
	 * Returns the text with every line ended by '\n', an empty TextContent for an empty stream, or
	 * null on a read error or out of memory.
	 */
	private TextContent readStream(InputStream input) {
		int i = 1;
		TextContent textContent = new TextContent();
		try {
			this.lineEnding = 0;
			InputStream is = new BufferedInputStream(input, 65536);
			// The mark covers the whole first block, so reset can rewind to the start after
			// detection has consumed it.
			is.mark(65536);
			byte [] buffer = new byte[65536];
			int k = is.read(buffer);
			if (k <= 0) {
				is.close();
				return new TextContent("");
			}

			if (this.encoding == null)
				this.encoding = CharsetDetector.detectCharset(buffer, k);
			if ((this.encoding == null) || (this.encoding.length() == 0)) {
				this.encoding = "UTF-8";
			}

			is.reset();
			Charset charset = Charset.forName(this.encoding);
			byte[] crBytes = { 13};
			byte[] lfBytes = { 10};
			if (charset != null) {
				// Encoding CR and LF in the chosen charset gives their byte forms, one byte each
				// in UTF-8 and two in UTF-16.
				ByteBuffer crBuffer = charset.encode("\r");
				crBytes = new byte[crBuffer.limit()];
				crBuffer.get(crBytes);
				ByteBuffer lfBuffer = charset.encode("\n");
				lfBytes = new byte[lfBuffer.limit()];
				lfBuffer.get(lfBytes);
			}

			// Detect the line ending from the first block: 0 = LF, 1 = CRLF, 2 = CR
			if (crBytes.length == 1) {
				// Stops at the first LF, giving LF, or at the first CR, which keeps the initial 1
				// for CRLF when an LF follows and gives 2 otherwise; a block with no break gives
				// LF.
				int m = 0;
				for (; ; ++m) {
					// Stopping one byte short of k keeps buffer[m + 1] among the bytes read.
					if (m >= k - 1) {
						i = 0;
						break;
					}
					if (buffer[m] == lfBytes[0]) {
						i = 0;
						break;
					}
					if (buffer[m] == crBytes[0]) {
						m = m + 1;
						if (buffer[m] == lfBytes[0]) {
							break;
						}
						i = 2;
						break;
					}
				}
			} else {
				// Steps one code unit (w bytes) at a time; the first and last byte of a unit tell CR
				// and LF apart. For example, UTF-16LE CRLF is 0D 00 0A 00.
				int tempInt =0;
				int w = crBytes.length;
				int tmp =k - w;
				for (; ; )

				{
					// Reaching w bytes before the end of the block without a break gives LF.
					if (tempInt >= tmp) {
						i = 0;
						break;
					}
					if ((buffer[tempInt] == lfBytes[0]) && (buffer[tempInt + w - 1] == lfBytes[w - 1])) {
						i = 0;
						break;
					}
					if ((buffer[tempInt] == crBytes[0]) && (buffer[tempInt + w - 1] == crBytes[w - 1])) {
						if ((buffer[tempInt + w] == lfBytes[0]) && (buffer[(tempInt + 2 * w - 1)] == lfBytes[w - 1])) {
							break;
						}
						i = 2;
						break;
					}
						tempInt=tempInt+w;
				}}

			this.lineEnding = i;
			int tempInt = 0;
			String str=null;
			BufferedReader bufferedReader = null;
			try {


				// Reads from the rewound stream, so the bytes used for detection are decoded as
				// well.
				bufferedReader = new BufferedReader(new InputStreamReader(is,

						this.encoding), 16384);


				while (true) {

					// readLine splits on LF, CR or CRLF and drops the break, so the text uses '\n'
					// whatever lineEnding was found.
					str = bufferedReader.readLine();
					if (str == null) {
						break;
					}

					if (tempInt == 0) {
						// A leading U+FEFF byte order mark is removed from the first line only.
						if ((str.length() > 0) && (str.charAt(0) == 65279)) {
							str = str.substring(1);
						}


					}
					tempInt +=1;
					if (tempInt == this.lineNumber) {
						// Offset of the line's first character, taken before the line is appended;
						// for example lineNumber 3 after lines "ab" and "c" gives 3 + 2 = 5.
						this.jumpOffset = textContent.length();
					}
					textContent.append(str);
					textContent.append('\n');
				}

				bufferedReader.close();
				is.close();
				return textContent;
			} catch (IOException e) {
				e.printStackTrace();
				is.close();
				return null;
			} catch (OutOfMemoryError e) {

				// Out of memory drops the partial text and sets failed before returning null.
				bufferedReader.close();
				is.close();
				textContent.clear();
				this.failed = true;
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				input.close();
			} catch (IOException x) {
			}
		}
		return null;
	}

	/**
	 * Content URIs are opened through the ContentResolver; any other string is treated as a file
	 * path, and only that case sets path.
	 */
	private TextContent loadFile(String[] args) {
		TextContent textContent = null;
		String str = args[0];
		if (str.startsWith("content://")) {
			try {

				textContent = readStream(this.contentResolver.openInputStream(Uri.parse(str)));
			} catch (Exception e) {
				e.printStackTrace();
				return textContent;

			}
		} else {

			File file = new File(str);
			this.path = str;
			// A readable file is read directly; otherwise root is checked once and, if enabled,
			// the same read is retried.
			if ((file.exists()) && (file.canRead())) {
				try {
					textContent = readStream(new FileInputStream(file));
					return textContent;
				} catch (Exception e) {
					e.printStackTrace();
					return textContent;
				}
			}
			if (!RootCheck.rootChecked) {
				RootCheck.check();
			}
			if (RootCheck.rootEnabled) {
				String prepare_mout;
				SecureFile d;
				boolean mountWritable = false;
				FileUtils.prepareMount();
				prepare_mout=FileUtils.getMountPoint(file.getParent());
				mountWritable = FileUtils.isWritable(prepare_mout);

				// The mount is switched to writable only if it was not, and switched back
				// afterwards, leaving an already writable mount as it was.
				if (!mountWritable) {
					FileUtils.setWritable(prepare_mout, true);
				}
				d=new SecureFile(file);
				try{textContent = readStream(new FileInputStream(file));}catch(Exception e){e.printStackTrace();}
				// restore runs after the read even when it threw, because the exception is caught
				// on the line above.
				d.restore();
				if (!mountWritable) {
					FileUtils.setWritable(prepare_mout, false);
				}
			}
		}

		return textContent;
	}

	protected final Object doInBackground(Object[] params) {
		return loadFile((String[]) params);
	}

	protected final void onPostExecute(Object result) {
		TextContent textContent = (TextContent)result;
		try {
			this.progressDialog.dismiss();
		}
		catch (Exception e) {
		}
		this.progressDialog = null;
		if (textContent == null) {
			Toast.makeText(this.activity, R.string.openfile_f, Toast.LENGTH_LONG).show();
		}

		this.activity = null;
		if (this.listener != null) {
			// The listener always receives a non-empty encoding, UTF-8 by default, even when
			// reading failed before detection.
			if ((this.encoding == null) || (this.encoding.length() == 0)) {
				this.encoding = "UTF-8";
			}
			this.listener.onFileOpened(textContent, this.path, this.encoding, this.lineEnding, this.jumpOffset);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) {
			FileOpenListener listener = this.listener;
		}
		this.progressDialog = new LoadingDialog(this.activity);
		this.progressDialog.setTitle(this.activity.getString(R.string.deal_ing));
		this.progressDialog.show();
	}
}
