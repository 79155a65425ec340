package app.apk;

import android.os.Build;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * One persistent shell session: a plain "sh" until check() gets "su" going. The su binary is
 * "su", or the one named by the system property or environment variable "rootcheck.su" /
 * ROOTCHECK_SU (e.g. the stand-in stubs/su); under Robolectric only that one. The plain shell is
 * "sh", or the one named by the system property "rootcheck.sh" (the stand-in stubs/sh).
 */
public final class RootCheck {
    public static boolean rootEnabled = false;
    public static boolean rootChecked = false;
    public static boolean hasError = false;
    public static DataInputStream stdout;
    public static DataInputStream stderr;
    public static final Object commandLock = new Object();
    private static String shell;
    private static Process process;
    private static DataOutputStream stdin;

    public static void setShell(String binaryPath) {
        shell = binaryPath;
    }

    public static void check() {
        synchronized(commandLock) {
            close();
            String su = System.getProperty("rootcheck.su", System.getenv("ROOTCHECK_SU"));
            if(su == null && !"robolectric".equals(Build.FINGERPRINT)) {
                su = "su";
            }
            rootEnabled = su != null && open(su) && runCommand("echo root").equals("root");
            rootChecked = true;
            if(!rootEnabled) {
                close();
            }
        }
    }

    private static boolean open(String program) {
        try {
            process = Runtime.getRuntime().exec(program);
            stdin = new DataOutputStream(process.getOutputStream());
            stdout = new DataInputStream(process.getInputStream());
            stderr = new DataInputStream(process.getErrorStream());
            return true;
        } catch (Throwable e) {
            process = null;
            return false;
        }
    }

    public static void close() {
        synchronized(commandLock) {
            if(process != null) {
                try {
                    stdin.write("exit\n".getBytes());
                    stdin.flush();
                } catch (IOException ignored) {
                }
                process.destroy();
                process = null;
            }
            rootEnabled = false;
        }
    }

    public static void sendCommand(String command) {
        synchronized(commandLock) {
            if(process == null && !open(System.getProperty("rootcheck.sh", "sh"))) {
                return;
            }
            // ls runs through the helper binary Main picked, for the layout RootFileUtils parses
            if(command.startsWith("ls ") && shell != null && new File(shell).isFile()) {
                command = shell + " " + command;
            }
            try {
                stdin.write((command + "\necho \necho MT - End of command\n").getBytes("utf-8"));
                stdin.flush();
            } catch (IOException e) {
                process = null;
            }
        }
    }

    /** Runs the command and returns its trimmed standard output; hasError tells whether it wrote to stderr. */
    public static String runCommand(String command) {
        String[] out = run(command);
        hasError = out[1].length() > 0;
        return out[0].trim();
    }

    /** Runs the command and returns standard output and error together, trimmed. */
    public static String execSilent(String command) {
        String[] out = run(command);
        hasError = out[1].length() > 0;
        return (out[0] + out[1]).trim();
    }

    private static String drain(DataInputStream in) throws IOException {
        byte[] chunk = new byte[in.available()];
        in.readFully(chunk);
        return new String(chunk, "utf-8");
    }

    private static String[] run(String command) {
        StringBuffer out = new StringBuffer();
        StringBuffer err = new StringBuffer();
        synchronized(commandLock) {
            sendCommand(command);
            try {
                while(process != null) {
                    if(stdout.available() > 0) {
                        out.append(drain(stdout));
                        int end = out.indexOf("\nMT - End of command\n");
                        if(end != -1) {
                            // what the command wrote to stderr is in the pipe before the marker
                            out.setLength(end);
                            err.append(drain(stderr));
                            break;
                        }
                    } else if(stderr.available() > 0) {
                        err.append(drain(stderr));
                    } else if(!process.isAlive()) {
                        process = null;
                    } else {
                        Thread.sleep(5L);
                    }
                }
            } catch (Exception e) {
                process = null;
            }
        }
        return new String[]{out.toString(), err.toString()};
    }
}
