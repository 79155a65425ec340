package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the two online translation services TranslateThread calls, on 127.0.0.1 of this
 * machine. It speaks both protocols: GET /transapi?from=&to=&query= answers as the Baidu one
 * ({"from","to","data":[{"src","dst"}]}, one entry per line) and GET
 * /translate_a/single?client=gtx&sl=&tl=&dt=t&q= as the Google one ([[[dst,src]],null,sl]). It
 * translates word by word with a small dictionary (en, zh, ru; "auto" guesses the language from
 * the letters) and keeps unknown words. Set failures to answer that many requests with HTTP 500,
 * delay to stall each answer. Point the app at it with the system properties trans.baidu =
 * url("/transapi") and trans.google = url("/translate_a/single").
 */
public final class TranslateServer implements HttpHandler {
	private static final String[][] WORDS = {
			{"hello", "你好", "привет"}, {"world", "世界", "мир"}, {"yes", "是", "да"}, {"no", "否", "нет"},
			{"good", "好", "хороший"}, {"morning", "早上", "утро"}, {"night", "晚上", "ночь"},
			{"open", "打开", "открыть"}, {"save", "保存", "сохранить"}, {"file", "文件", "файл"},
			{"cancel", "取消", "отмена"}, {"exit", "退出", "выход"}, {"text", "文本", "текст"}};
	private static final String[] LANGS = {"en", "zh", "ru"};

	public volatile int failures, requests;
	public volatile long delay;
	private final HttpServer server;

	public TranslateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static int lang(String code, String text) {
		if (code.equals("auto"))
			return text.matches("(?s).*\\p{IsHan}.*") ? 1 : text.matches("(?s).*\\p{IsCyrillic}.*") ? 2 : 0;
		return code.startsWith("zh") ? 1 : code.equals("ru") ? 2 : 0;
	}

	/** Word by word; Chinese, which has no spaces, by the longest dictionary word at each place. */
	static String translate(String text, int from, int to) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length();) {
			String word = null;
			int end = i;
			if (from == 1) {
				for (String[] w : WORDS)
					if (text.startsWith(w[1], i) && (word == null || w[1].length() > word.length()))
						word = w[1];
				end = word == null ? i + 1 : i + word.length();
			} else
				while (end < text.length() && Character.isLetter(text.charAt(end)))
					end++;
			if (end == i)
				end++;
			String token = text.substring(i, end), found = null;
			for (String[] w : WORDS)
				if (w[from].equalsIgnoreCase(token))
					found = w[to];
			// Chinese words go without spaces, other words with them.
			if (found != null && out.length() > 0 && to == 1 && out.charAt(out.length() - 1) == ' ')
				out.setLength(out.length() - 1);
			else if (found != null && out.length() > 0 && to != 1 && from == 1 && Character.isLetter(out.charAt(out.length() - 1)))
				out.append(' ');
			out.append(found != null ? found : token);
			i = end;
		}
		return out.toString();
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	public void handle(HttpExchange ex) throws IOException {
		requests++;
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String field : raw == null ? new String[0] : raw.split("&")) {
			int eq = field.indexOf('=');
			if (eq > 0)
				q.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
		}
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
		}
		String path = ex.getRequestURI().getPath(), answer = null;
		int status = 200;
		if (failures > 0) {
			failures--;
			status = 500;
			answer = "busy";
		} else if (path.equals("/transapi") && q.containsKey("query")) {
			String text = q.get("query");
			int from = lang(q.getOrDefault("from", "auto"), text), to = lang(q.getOrDefault("to", "zh"), "");
			StringBuilder data = new StringBuilder();
			for (String line : text.split("\n", -1))
				data.append(data.length() == 0 ? "" : ",").append("{\"src\":").append(json(line)).append(",\"dst\":")
						.append(json(translate(line, from, to))).append('}');
			answer = "{\"from\":\"" + LANGS[from] + "\",\"to\":\"" + LANGS[to] + "\",\"data\":[" + data + "]}";
		} else if (path.equals("/translate_a/single") && q.containsKey("q")) {
			String text = q.get("q");
			int from = lang(q.getOrDefault("sl", "auto"), text), to = lang(q.getOrDefault("tl", "en"), "");
			answer = "[[[" + json(translate(text, from, to)) + "," + json(text) + ",null,null,1]],null,\"" + LANGS[from] + "\"]";
		} else {
			status = 400;
			answer = "bad request";
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
