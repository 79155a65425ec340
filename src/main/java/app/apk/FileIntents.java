/*
 * Maps file names to MIME types by extension and sends each file to a viewer, editor, dialog or
 * system intent, and also builds the rows a panel lists for a local directory. listDirectory reads
 * each entry through java.io and POSIX attributes. When the directory can't be listed and root is
 * enabled, it falls back to RootFileUtils, and it records in RootCheck.hasError when neither way
 * works. openFile tests specific extensions first, then the MIME prefix, then editability. Every
 * intent helper starts activities from Main.instance, so the main activity must exist before they
 * are called. refresh posts to the UI thread and reloads matching panels.
 */
package app.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import bin.edit.TextEditor;
import bin.editor.Main;
import bin.editor.PhotoViewer;

import com.yuewen.mt.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class FileIntents {
    // Extension -> MIME type; MimeTypeMap is not used because it may be empty.
    private static final String[] TYPES = {
        "txt", "text/plain", "log", "text/plain", "ini", "text/plain", "prop", "text/plain", "conf", "text/plain",
        "cfg", "text/plain", "properties", "text/plain", "java", "text/plain", "c", "text/plain", "h", "text/plain",
        "cpp", "text/plain", "js", "text/plain", "css", "text/plain", "json", "text/plain", "smali", "text/plain",
        "md", "text/plain", "csv", "text/plain", "mf", "text/plain", "sf", "text/plain", "py", "text/plain",
        "xml", "text/xml", "htm", "text/html", "html", "text/html", "sh", "application/x-sh", "rc", "application/x-sh",
        "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "bmp", "image/bmp", "webp", "image/webp",
        "mp4", "video/mp4", "3gp", "video/3gpp", "avi", "video/x-msvideo", "mkv", "video/x-matroska", "flv", "video/x-flv",
        "rmvb", "video/vnd.rn-realvideo", "wmv", "video/x-ms-wmv", "webm", "video/webm", "mov", "video/quicktime",
        "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "amr", "audio/amr", "m4a", "audio/mp4",
        "flac", "audio/flac", "aac", "audio/aac", "mid", "audio/midi", "midi", "audio/midi", "wma", "audio/x-ms-wma",
        "apk", "application/vnd.android.package-archive", "zip", "application/zip", "jar", "application/java-archive",
        "rar", "application/x-rar-compressed", "tar", "application/x-tar", "gz", "application/gzip", "7z", "application/x-7z-compressed",
        "doc", "application/msword", "pdf", "application/pdf", "xls", "application/vnd.ms-excel", "ttf", "application/x-font-ttf"};

    public static String getHomePath() {
        File dir = Environment.getExternalStorageDirectory();
        // Gives null when the platform reports no external storage directory.
        return dir == null ? null : dir.getPath();
    }

    private static String extension(String name) {
        // Takes the text after the last dot, lowercased. A name without a dot yields the whole
        // name because lastIndexOf gives -1: "A.TXT" gives "txt", "Makefile" gives "makefile", and
        // "dir." gives "".
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    public static String getMimeType(String name) {
        String ext = extension(name);
        for(int i = 0; i < TYPES.length; i += 2) {
            if(TYPES[i].equals(ext)) {
                return TYPES[i + 1];
            }
        }
        return "*/*";
    }

    public static boolean isEditable(String name) {
        String mime = getMimeType(name);
        return mime.startsWith("text") || mime.equals("application/x-sh") || extension(name).equals("arsc") || extension(name).equals("dex");
    }

    public static boolean isZip(String name) {
        String ext = extension(name);
        // Decided by extension alone; the file's bytes are never read.
        return ext.equals("zip") || ext.equals("jar") || ext.equals("apk");
    }

    /** Lists dir ("/"-terminated): ".." first unless at "/", then the entries; folderCount = folders, fileCount = files. */
    public static FileListResult listDirectory(String dir, FileBrowser browser) {
        FileListResult result = new FileListResult();
        // The root "/" gets no ".." row; every other directory starts with one, added before any
        // real entry.
        if(!dir.equals("/")) {
            FileItem up = new FileItem();
            up.directory = dir;
            up.name = "..";
            up.isDirectory = true;
            result.items.add(up);
        }
        // Raw entries are gathered first, so the java.io rows and the root rows pass through the
        // same filter and counting loop below.
        ArrayList items = new ArrayList();
        File[] files = new File(dir).listFiles();
        // Recomputed on each call: true only when listFiles failed and root can't be tried, so a
        // later successful listing clears it.
        RootCheck.hasError = files == null && !RootCheck.rootEnabled;
        if(files != null) {
            // One formatter is made per call and shared by every entry of this listing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for(File f : files) {
                FileItem item = new FileItem();
                item.directory = dir;
                item.name = f.getName();
                item.isDirectory = f.isDirectory();
                // Directories keep the default size; getView shows no size for them anyway.
                if(!item.isDirectory) {
                    item.size = f.length();
                }
                item.dateText = format.format(new Date(f.lastModified()));
                // Dropping the first two characters turns "yyyy-MM-dd HH:mm" into "yy-MM-dd
                // HH:mm".
                item.shortDate = item.dateText.substring(2);
                try {
                    // NOFOLLOW_LINKS makes a symlink report its own attributes, which is the only
                    // way isSymbolicLink can be true here.
                    PosixFileAttributes a = Files.readAttributes(f.toPath(), PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                    item.permissions = PosixFilePermissions.toString(a.permissions());
                    item.owner = a.owner().getName();
                    item.group = a.group().getName();
                    if(item.isLink = a.isSymbolicLink()) {
                        // The canonical path resolves the whole chain of links, not just the first
                        // hop.
                        item.linkTarget = f.getCanonicalPath();
                    }
                } catch (Throwable ignored) {
                }
                items.add(item);
            }
        } else if(RootCheck.rootEnabled) {
            // The root listing is used only when java.io returned null. showHidden picks which
            // RootFileUtils call supplies the rows.
            items = (Main.showHidden ? RootFileUtils.listDirectory(dir) : RootFileUtils.listFiles(dir)).items;
        }
        for(Object o : items) {
            FileItem item = (FileItem) o;
            // "." and ".." from a root listing are dropped, because ".." was already added at the
            // top. Dot-names are hidden unless showHidden is set. The counts skip the added ".."
            // row.
            if(item.name.equals(".") || item.name.equals("..") || !Main.showHidden && item.name.startsWith(".")) {
                continue;
            }
            if(item.isDirectory) {
                ++result.folderCount;
            } else {
                ++result.fileCount;
            }
            result.items.add(item);
        }
        return result;
    }

    /** Opens a file by its type, as OpenMenuDialog's buttons do. */
    public static void openFile(String path) {
        File file = new File(path);
        String ext = extension(file.getName());
        String mime = getMimeType(file.getName());
        // Order matters. "xml" reaches FileOpener before the editable check although it is
        // text/xml. "sh" gets the run dialog, while "rc", also application/x-sh, falls through to
        // the editor.
        if(ext.equals("apk")) {
            new ApkOptionsDialog(path, (byte) 0);
        } else if(ext.equals("zip") || ext.equals("jar")) {
            Main.currentPanel().openZipPath(path);
        } else if(ext.equals("rar")) {
            Main.currentPanel().openArchivePath(path);
        } else if(ext.equals("arsc")) {
            FileOpener.openInBackground(file, false);
        } else if(ext.equals("xml")) {
            FileOpener.openFile(file, false);
        } else if(ext.equals("dex")) {
            FileOpener.openDexTip(file, false);
        } else if(ext.equals("sh")) {
            // The current file is recorded before the run/open dialog appears.
            Main.currentFile = file;
            execute(path, true);
        } else if(ext.equals("ttf")) {
            openFont(path, false);
        } else if(mime.startsWith("image")) {
            openImage(path);
        } else if(mime.startsWith("audio")) {
            new MusicPlayer(path);
        } else if(isEditable(file.getName())) {
            openInEditor(file, false);
        } else {
            // Anything matched by no rule above gets the open-with menu.
            new OpenMenuDialog(file);
        }
    }

    public static void openInEditor(File file, boolean forResult) {
        // With forResult, TextEditor is started with request code 1, so its result returns to
        // Main.instance.
        Intent intent = new Intent(Main.instance, TextEditor.class).setData(Uri.fromFile(file));
        if(forResult) {
            Main.instance.startActivityForResult(intent, 1);
        } else {
            Main.instance.startActivity(intent);
        }
    }

    public static void openImage(String path) {
        Main.instance.startActivity(new Intent(Main.instance, PhotoViewer.class).setData(Uri.fromFile(new File(path))));
    }

    /** Font preview: the file's name and a sample set in the font. */
    public static void openFont(String path, boolean forResult) {
        try {
            // A font file that can't be loaded makes createFromFile throw a RuntimeException. It
            // is caught below and turned into a short failure toast instead of an open dialog.
            Typeface face = Typeface.createFromFile(path);
            LayoutDialog dialog = new LayoutDialog(R.layout.dg_message);
            ((TextView) dialog.findViewById(R.id.title)).setText(new File(path).getName());
            TextView sample = (TextView) dialog.findViewById(R.id.msg);
            sample.setTypeface(face);
            sample.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789");
            dialog.show();
        } catch (RuntimeException e) {
            Main.toastShort(R.string.openfile_f);
        }
    }

    /** Asks whether to run the script ("1") or open it ("2"). */
    public static void execute(String path, boolean forResult) {
        LayoutDialog dialog = new LayoutDialog(R.layout.file_execute);
        ((TextView) dialog.findViewById(R.id.title)).setText(new File(path).getName());
        // One listener serves all three buttons; it receives the path, the forResult flag and the
        // dialog.
        FileOptionClickListener listener = new FileOptionClickListener(path, forResult, dialog);
        dialog.findViewById(R.id.w_execute).setOnClickListener(listener);
        dialog.findViewById(R.id.w_text).setOnClickListener(listener);
        dialog.findViewById(R.id.cancel).setOnClickListener(listener);
        dialog.show();
    }

    public static void openWithMime(File file, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime);
        // A null-titled chooser is shown each time rather than going straight to a default app.
        Main.instance.startActivity(Intent.createChooser(intent, null));
    }

    public static void send(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(getMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Main.instance.startActivity(Intent.createChooser(intent, null));
    }

    public static void send(File[] files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for(File f : files) {
            uris.add(Uri.fromFile(f));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Main.instance.startActivity(Intent.createChooser(intent, null));
    }

    /** Reloads, on the UI thread, the local panels that show dir. */
    public static void refresh(File dir) {
        // Normalized to end in "/" because panel paths are compared with equals, and
        // listDirectory's paths are "/"-terminated.
        final String path = dir.getPath().endsWith("/") ? dir.getPath() : dir.getPath() + "/";
        Main.instance.runOnUiThread(() -> {
            for(FileBrowser panel : new FileBrowser[]{Main.leftPanel, Main.rightPanel}) {
                // Only a panel with a null pathState whose path equals the normalized one is
                // reloaded; a panel showing an archive is left alone.
                if(panel.pathState == null && path.equals(panel.path)) {
                    panel.reload();
                }
            }
        });
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Null when the package manager can't parse the archive; the caller then gets no icon.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if(info == null) {
            return null;
        }
        ApplicationInfo ai = info.applicationInfo;
        // Pointing both source paths at the archive lets the package manager load resources from
        // an APK that isn't installed.
        ai.sourceDir = ai.publicSourceDir = apkPath;
        return pm.getApplicationIcon(ai);
    }

    public static byte[] readBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully fills the whole array or throws EOFException if the file became shorter
            // after its length was read.
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    /** Whether the file, read as text in the given charset (UTF-8 if none), contains pattern. */
    public static boolean matchesContent(File file, String charset, String pattern) {
        try {
            // A null or empty charset means UTF-8. An unknown charset name throws
            // UnsupportedEncodingException, an IOException, so it returns false like a read error.
            return new String(readBytes(file), charset == null || charset.length() == 0 ? "UTF-8" : charset).contains(pattern);
        } catch (IOException e) {
            return false;
        }
    }

    public static String formatSize(long size) {
        // Binary steps of 1024 with two decimals in the default locale: 1023 gives "1023B", 1536
        // gives "1.50K", and 1048576 gives "1.00M".
        if(size < 1024L) {
            return size + "B";
        } else if(size < 1048576L) {
            return String.format("%.2fK", size / 1024.0);
        } else if(size < 1073741824L) {
            return String.format("%.2fM", size / 1048576.0);
        }
        return String.format("%.2fG", size / 1073741824.0);
    }
}
