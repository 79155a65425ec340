/*
 * Installs itself as the process's default handler for uncaught exceptions, with a single instance
 * made on the first getInstance call. init must run first with a context, because the handler uses
 * it to start the Debug screen. On a crash it writes the stack trace followed by the buffered log
 * text to MT/DEBUG.log on external storage, starts Debug, then kills the process.
 */
package app.apk;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import bin.editor.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash reporter: an uncaught exception is written with the collected log to MT/DEBUG.log on
 * external storage, and the Debug screen is started to offer sending it.
 */
public final class Bootstrap implements Thread.UncaughtExceptionHandler {
    /**
     * Appended after the stack trace and a newline in the report file.
     */
    public static StringBuffer log = new StringBuffer();
    private static Bootstrap instance;
    private Context context;

    public static synchronized Bootstrap getInstance() {
        if(instance == null) {
            instance = new Bootstrap();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "MT");
            dir.mkdirs();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            FileOutputStream out = new FileOutputStream(new File(dir, "DEBUG.log"));
            out.write(trace.append('\n').append(log).toString().getBytes("utf-8"));
            out.close();
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an activity.
            context.startActivity(new Intent(context, Debug.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {
        }
        // Reached whether or not the report was written, since every Throwable above is caught, so
        // the process always ends here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
