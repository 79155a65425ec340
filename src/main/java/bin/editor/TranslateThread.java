/*
 * Translates the lines on its own thread, one HTTP request each, in the order of indices. Each
 * result is posted as message 0, with arg1 holding its position in indices. Cancellation is
 * checked before each line, and it or the first exception stops the loop and sets the callback's
 * error. Either way message 1 closes the progress, and the callback is then posted to the same
 * handler, so it runs after every result already sent.
 */
package bin.editor;

import com.yuewen.mt.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Translates the source lines at the given indices one at a time through Baidu (provider 0) or
 * Google (1) and hands each result to the handler, until done, cancelled or failed. The system
 * properties trans.baidu and trans.google replace the services' addresses.
 */
final class TranslateThread extends Thread {
	/**
	 * source index 0 is auto-detect, so target index i names the same language as source index i +
	 * 1.
	 */
	private static final String[] SOURCE = {"auto", "zh", "en", "ru"}, TARGET = {"zh", "en", "ru"};

	final Trans trans;
	private final List indices;
	private final TranslateProgressHandler handler;
	private final int source, target, provider;
	private final TranslateCallback callback;

	TranslateThread(Trans trans, List indices, TranslateProgressHandler handler, int source, int target,
			int provider, TranslateCallback callback) {
		this.trans = trans;
		this.indices = indices;
		this.handler = handler;
		this.source = source;
		this.target = target;
		this.provider = provider;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			for (int k = 0; k < indices.size(); k++) {
				if (handler.dialog.cancelled) {
					callback.error = Main.getResString(R.string.cancelOperation);
					break;
				}
				String text = trans.sourceLines[((Integer) indices.get(k)).intValue()];
				// Blank or whitespace-only text is passed through unchanged, with no request. arg1
				// is k, the position in indices, not the line number.
				handler.obtainMessage(0, k, 0, text.trim().length() == 0 ? text : translate(text)).sendToTarget();
			}
		} catch (Exception e) {
			// Any failure ends the whole run. Lines translated before it were already sent and
			// stay applied.
			callback.error = e.toString();
		}
		handler.sendEmptyMessage(1);
		handler.post(callback);
	}

	private String translate(String text) throws Exception {
		// The whole line travels as one query parameter, so characters such as & and newlines are
		// percent-encoded.
		String q = URLEncoder.encode(text, "UTF-8");
		StringBuilder sb = new StringBuilder();
		if (provider == 0) {
			// {"from":..,"to":..,"data":[{"src":line,"dst":translation},...]}, one entry per line
			JSONArray data = new JSONObject(get(System.getProperty("trans.baidu", "https://fanyi.baidu.com/transapi")
					+ "?from=" + SOURCE[source] + "&to=" + TARGET[target] + "&query=" + q)).getJSONArray("data");
			// Each line comes back as its own entry, and the entries are joined with \n, so "A"
			// and "B" give "A\nB".
			for (int i = 0; i < data.length(); i++)
				sb.append(i == 0 ? "" : "\n").append(data.getJSONObject(i).getString("dst"));
		} else {
			// [[[translation,source,...],...],...]: the text in parts; Google calls Chinese zh-CN
			JSONArray parts = new JSONArray(get(System.getProperty("trans.google", "https://translate.googleapis.com/translate_a/single")
					+ "?client=gtx&dt=t&sl=" + (source == 1 ? "zh-CN" : SOURCE[source]) + "&tl="
					+ (target == 0 ? "zh-CN" : TARGET[target]) + "&q=" + q)).getJSONArray(0);
			// Longer text arrives in segments. Joining their first elements with no separator
			// rebuilds the full translation.
			for (int i = 0; i < parts.length(); i++)
				sb.append(parts.getJSONArray(i).getString(0));
		}
		return sb.toString();
	}

	/**
	 * Plain GET with 15-second connect and read timeouts. Any status other than 200 throws
	 * IOException, and the body is decoded as UTF-8.
	 */
	private static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		try {
			if (c.getResponseCode() != 200)
				throw new IOException("HTTP " + c.getResponseCode());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			// In finally, so the connection is released on success and on error alike.
			c.disconnect();
		}
	}
}
