package app.apk;

import android.os.Environment;
import android.os.StrictMode;

import bin.editor.App;
import bin.editor.Main;

import java.io.File;

/**
 * Start-up work, safe to repeat: the thumbnail cache folder, the media-scan switch and
 * file:// URIs allowed in the intents to other apps (open with, send, install).
 */
public final class AppInit {
    public static void init() {
        if(Main.rootPath != null) {
            new File(Main.rootPath + "/MT/.thumbnails").mkdirs();
        }
        App.mediaScanEnabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
