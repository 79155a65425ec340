package report;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the crash-report server, on 127.0.0.1 of this machine. It takes the report as the
 * app posts it (POST /mt/debug2.asp, form field "message", GB2312), keeps each message and answers
 * HTTP 200 with the body "send", as the app expects. Point the app at it with the system property
 * report.url = url().
 */
public final class ReportServer implements HttpHandler {
	public final List<String> messages = new ArrayList<String>();
	private final HttpServer server;

	public ReportServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mt/debug2.asp", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mt/debug2.asp";
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String answer = "";
		int status = 405;
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				body.write(buf, 0, n);
			for (String field : body.toString("ISO-8859-1").split("&")) {
				if (field.startsWith("message=")) {
					synchronized (messages) {
						messages.add(URLDecoder.decode(field.substring(8), "GB2312"));
					}
					status = 200;
					answer = "send";
				}
			}
			if (status != 200)
				status = 400;
		}
		byte[] out = answer.getBytes("US-ASCII");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
