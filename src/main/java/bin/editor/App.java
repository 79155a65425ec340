/*
 * Application subclass that records at startup whether the device reaches API levels 8, 11 and 14,
 * and hands the application context to the Bootstrap singleton before any activity runs.
 */
package bin.editor;

import android.app.Application;
import android.os.Build;

import app.apk.Bootstrap;

public class App extends Application {
	
	public static boolean hasApi8 = Build.VERSION.SDK_INT>=8;
	public static boolean hasApi11 = Build.VERSION.SDK_INT>=11;
	public static boolean hasApi14 = Build.VERSION.SDK_INT>=14;
	public static boolean mediaScanEnabled = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Bootstrap.getInstance().init(getApplicationContext());
	}
}
