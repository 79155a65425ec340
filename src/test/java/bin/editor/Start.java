/*
 * Launches Main on the folder named by the folder property and waits for the left panel to load.
 * It then draws the window into a PNG named by the png property and prints every visible,
 * non-empty text in view-tree order.
 */
package bin.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on a folder and shows its screen: not a test, run by the README's start command
 * (mvn test -Dtest=Start -Dfolder=DIR -Dpng=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Main.rootPath = new File(System.getProperty("folder", ".")).getCanonicalPath();
		Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
		// Polls at most 50 times at 100 ms, five seconds in all, for the left panel's adapter,
		// running the main looper each time so that posted work lands.
		for (int i = 0; i < 50 && Main.leftPanel.adapter == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// A further half second and one more looper pass, for work posted after the adapter was
		// set.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode makes draw() produce real pixels, so the PNG shows the screen as
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root);
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// Hidden views and empty texts are skipped, and groups are walked depth-first.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
