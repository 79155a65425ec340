/*
 * Parses /proc/mounts into a cached list and answers mount questions from it: which mount holds a
 * path, whether a path is a mount point, and whether a mount is read-write. Lookups call
 * prepareMount when nothing is cached yet. setWritable remounts with a root command and then
 * re-reads the list to check the result.
 */
package app.apk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Mount helpers over /proc/mounts; each entry is {mount point, type, options}.
 */
public final class FileUtils {
    /**
     * Null until the first prepareMount; each read replaces the whole list.
     */
    private static ArrayList<String[]> mounts;

    public static synchronized void prepareMount() {
        ArrayList<String[]> list = new ArrayList<String[]>();
        try {
            BufferedReader in = new BufferedReader(new FileReader("/proc/mounts"));
            for(String line; (line = in.readLine()) != null; ) {
                // A /proc/mounts line is device, mount point, type, options; the mount point
                // encodes spaces as \040.
                String[] f = line.split(" ");
                if(f.length > 3) {
                    list.add(new String[]{f[1].replace("\\040", " "), f[2], f[3]});
                }
            }
            in.close();
        } catch (Exception ignored) {
        }
        // After a read error, the lines read so far are kept.
        mounts = list;
    }

    // The last line for a mount point is the one in force.
    private static String[] find(String mount) {
        if(mounts == null) {
            prepareMount();
        }
        String[] found = null;
        for(String[] m : mounts) {
            if(m[0].equals(mount)) {
                found = m;
            }
        }
        return found;
    }

    public static String getMountPoint(String path) {
        if(mounts == null) {
            prepareMount();
        }
        // The longest matching mount wins, falling back to "/". With "/storage" and
        // "/storage/emulated" mounted, "/storage/emulated/0/a" gives "/storage/emulated".
        String best = "/";
        for(String[] m : mounts) {
            // The added "/" stops "/data2" from matching a "/data" mount.
            if(m[0].length() > best.length() && (path.equals(m[0]) || path.startsWith(m[0] + "/"))) {
                best = m[0];
            }
        }
        return best;
    }

    public static boolean isMountPoint(String path) {
        // A trailing slash is removed except on "/" itself.
        return find(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path) != null;
    }

    public static boolean isWritable(String mount) {
        String[] m = find(mount);
        // An unknown mount counts as writable.
        return m == null || m[2].startsWith("rw");
    }

    public static String describePath(String mount) {
        String[] m = find(mount);
        return m == null ? mount : mount + "  " + m[1] + "  " + (m[2].startsWith("rw") ? "rw" : "ro");
    }

    public static boolean setWritable(String mount, boolean rw) {
        // Each single quote becomes '\'' so the path stays one shell word inside the quotes.
        RootCheck.runCommand("mount -o remount," + (rw ? "rw '" : "ro '") + mount.replace("'", "'\\''") + "'");
        prepareMount();
        // Success means the re-read state matches what was asked for.
        return isWritable(mount) == rw;
    }
}
