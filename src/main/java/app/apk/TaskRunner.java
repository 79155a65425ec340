/*
 * Serves files over HTTP on port 8080. execute opens the server socket once and starts a thread
 * whose run loop handles connections one at a time in serve, so a slow download delays the next
 * request. serve maps the request path to a file and answers with an HTML link list for a folder,
 * the file's bytes for a readable file, or 404; each request updates last and served and posts
 * message 0 to handler. shutdown closes the socket, which ends the loop, and clears instance so
 * initialize builds a fresh one.
 */
package app.apk;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.yuewen.mt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

/**
 * The "remote" tool: a small HTTP server that lists folders and sends files, so a browser on the
 * same network can fetch them. It runs until Main ends; its dialog shows the address and the
 * last request (ViewHandler message 0).
 */
public final class TaskRunner implements Runnable {
    public static TaskRunner instance;
    private static final int PORT = 8080;
    private final ViewHandler handler = new ViewHandler(this);
    private ServerSocket server;
    private LayoutDialog dialog;
    private String address = "";
    private String last = "";
    private int served;

    public static void initialize() {
        if(instance == null) {
            instance = new TaskRunner();
        }
    }

    public void execute() {
        if(server == null) {
            // If the port cannot be bound, the exception text takes the place of the address in
            // the dialog and server stays null, so the next execute tries again.
            try {
                server = new ServerSocket(PORT);
                address = "http://" + localAddress() + ":" + PORT + "/";
                new Thread(this).start();
            } catch (IOException e) {
                address = e.toString();
            }
        }
        // The dialog is built once and reused; every execute refreshes its text before showing it.
        if(dialog == null) {
            dialog = new LayoutDialog(R.layout.dg_message);
            ((TextView) dialog.findViewById(R.id.title)).setText(R.string.remote);
        }
        update();
        dialog.show();
    }

    void update() {
        if(dialog != null) {
            ((TextView) dialog.findViewById(R.id.msg)).setText(address + "\n" + served + "  " + last);
        }
    }

    public void shutdown() {
        try {
            if(server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        server = null;
        instance = null;
    }

    @Override
    public void run() {
        // A local copy keeps the loop working after shutdown sets server to null; close makes
        // accept throw, then isClosed ends the loop.
        ServerSocket socket = server;
        while(!socket.isClosed()) {
            try {
                serve(socket.accept());
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try {
            // Only the request line is read, e.g. "GET /sdcard/a%20b.txt HTTP/1.1" gives
            // "/sdcard/a b.txt"; a connection that sends nothing reads null, String.valueOf makes
            // it "null", and its single token falls back to "/".
            String[] request = String.valueOf(new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8")).readLine()).split(" ");
            File file = new File(request.length > 1 ? Uri.decode(request[1]) : "/");
            last = file.getPath();
            ++served;
            handler.sendEmptyMessage(0);
            OutputStream out = socket.getOutputStream();
            if(file.isDirectory()) {
                StringBuilder html = new StringBuilder("<html><body>");
                File[] files = file.listFiles();
                for(int i = 0; files != null && i < files.length; ++i) {
                    // Slashes stay unencoded so each href is the absolute path, and folders get a
                    // trailing slash.
                    html.append("<a href=\"").append(Uri.encode(files[i].getPath(), "/")).append(files[i].isDirectory() ? "/\">" : "\">")
                            .append(TextUtils.htmlEncode(files[i].getName())).append("</a><br>");
                }
                byte[] body = html.append("</body></html>").toString().getBytes("utf-8");
                // HTTP/1.0 with a Content-Length, then closing the socket, marks the end of each
                // response.
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                out.write(body);
            } else if(file.canRead()) {
                String mime = FileIntents.getMimeType(file.getName());
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (mime.equals("*/*") ? "application/octet-stream" : mime)
                        + "\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes());
                FileInputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                for(int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } else {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
            }
        } catch (Exception ignored) {
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static String localAddress() throws IOException {
        // Picks the first non-loopback IPv4 address in interface order, or loopback when there is
        // none.
        for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for(InetAddress a : Collections.list(ni.getInetAddresses())) {
                if(!a.isLoopbackAddress() && a instanceof Inet4Address) {
                    return a.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }
}
