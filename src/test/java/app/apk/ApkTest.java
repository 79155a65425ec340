/*
 * Robolectric tests of the APK options dialog that opens when an .apk row is tapped in Main's left
 * panel. apk() assembles a real APK with smali and the aapt tool. open() puts it in a fresh home
 * folder and taps it, and each test drives one dialog button (look, install, sign, zipalign, clone
 * or translate). The checks cover toasts, written files, started intents and the panel's locate
 * colour, using AppTest helpers such as start, tap, row, dialog, click, text, toast and waitUntil.
 */
package app.apk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import bin.editor.AppTest;
import bin.editor.Main;
import bin.editor.Trans;

import com.android.apksig.ApkVerifier;
import com.yuewen.mt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.Opcodes;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gets its temporary folder, main activity and UI helpers from AppTest. Each test builds its own
 * home folder, so tests share no files.
 */
public class ApkTest extends AppTest {

	/** A tiny APK of package com.ex.app: label Demo, version 1.2, a layout with the text Hello, a dex with class com.ex.app.A. */
	File apk(File out) throws Exception {
		// s is the source tree handed to aapt. raw holds files aapt adds as they are, here
		// classes.dex.
		File s = tmp.newFolder(), raw = new File(s, "raw");
		String ns = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";
		write(new File(s, "AndroidManifest.xml"), "<manifest" + ns + " package=\"com.ex.app\" android:versionName=\"1.2\">"
				+ "<application android:label=\"@string/app\"/></manifest>");
		write(new File(s, "res/values/s.xml"), "<resources><string name=\"app\">Demo</string></resources>");
		write(new File(s, "res/layout/main.xml"), "<TextView" + ns + " android:text=\"Hello\"/>");
		// A single class with one static method is enough for a dex that the clone test can read
		// back to check the renamed type.
		write(new File(s, "A.smali"), ".class public Lcom/ex/app/A;\n.super Ljava/lang/Object;\n"
				+ ".method public static a()Ljava/lang/String;\n.registers 1\nconst-string v0, \"Hi\"\nreturn-object v0\n.end method\n");
		raw.mkdir();
		SmaliOptions o = new SmaliOptions();
		o.outputDexFile = new File(raw, "classes.dex").getPath();
		// assemble returns false on bad smali, which fails the test here rather than later inside
		// aapt.
		assertTrue(Smali.assemble(o, s + "/A.smali"));
		// Needs aapt on PATH and the framework resources at that path. A non-zero exit code fails
		// the test.
		Process p = new ProcessBuilder("aapt", "package", "-M", s + "/AndroidManifest.xml", "-S", s + "/res", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath(), raw.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return out;
	}

	/** Starts the app on a folder with demo.apk and taps it; returns the options dialog. */
	Dialog open() throws Exception {
		File dir = tmp.newFolder("home");
		apk(new File(dir, "demo.apk"));
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		return dialog();
	}

	/** True once the row of that name shows in the locate colour, as the panel marks a new file. */
	boolean located(String name) {
		FileBrowser p = Main.leftPanel;
		// getChildAt counts only visible children, so the row index is made relative to the first
		// visible row. A row scrolled out of view gives null and so false.
		View v = p.listView.getChildAt(row(p, name) - p.listView.getFirstVisiblePosition());
		return v != null && ((ViewHolder) v.getTag()).nameView.getCurrentTextColor() == main.getColor(R.color.locate);
	}

	static String str(int id) {
		return Main.getResString(id);
	}

	@Test
	public void dialogShowsApkAndLookOpensItAsZip() throws Exception {
		Dialog d = open();
		assertEquals("Demo", text(d, R.id.textView1));
		assertEquals("com.ex.app", text(d, R.id.textView2));
		assertEquals("1.2", text(d, R.id.textView3));
		assertEquals(FileIntents.formatSize(new File(Main.leftPanel.path, "demo.apk").length()), text(d, R.id.textView4));
		click(d, R.id.look);
		assertFalse(d.isShowing());
		// Waits until the panel reaches listMode 1 and its zipList holds classes.dex, the entry
		// apk() packed in.
		waitUntil(() -> Main.leftPanel.adapter.listMode == 1 && Main.leftPanel.zipList.toString().contains("classes.dex"));
	}

	@Test
	public void installAsksTheSystemInstaller() throws Exception {
		click(open(), R.id.install);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(new File(Main.leftPanel.path, "demo.apk").getCanonicalPath(), i.getData().getPath());
		// From here on, starting an activity that nothing resolves throws. A second install
		// therefore finds no installer and toasts notfoundprogram.
		shadowOf(main.getApplication()).checkActivities(true);
		tap(Main.leftPanel, row(Main.leftPanel, "demo.apk"));
		click(dialog(), R.id.install);
		assertEquals(str(R.string.notfoundprogram), toast());
	}

	@Test
	public void signWritesVerifiedCopyAndSelectsIt() throws Exception {
		click(open(), R.id.sign);
		Dialog p = dialog();
		// Signing runs in the background, so the test waits for the success toast before it checks
		// the output file.
		waitUntil(() -> str(R.string.sign_s).equals(toast()));
		File out = new File(Main.leftPanel.path, "demo_sign.apk");
		// apksig checks that the written copy carries a valid signature, not just that a file
		// exists.
		assertTrue(new ApkVerifier.Builder(out).build().verify().isVerified());
		assertFalse(p.isShowing());
		// The progress dialog is closed but still readable. Its full bar and zipaligning title
		// show the last step it reached.
		assertEquals(100, ((ProgressBar) p.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(str(R.string.zipaligning), text(p, R.id.title));
		// no zipalign tool ships, so that step fails and says so before the result
		assertTrue(ShadowToast.showedToast(str(R.string.zipalign_f)));
		waitUntil(() -> located("demo_sign.apk"));
	}

	@Test
	public void zipalignEndsInItsFailure() throws Exception {
		click(open(), R.id.zipalign);
		waitUntil(() -> toast() != null && toast().startsWith(str(R.string.zipalign_f)));
		// A failed zipalign must leave the original APK in place.
		assertTrue(new File(Main.leftPanel.path, "demo.apk").exists());
	}

	@Test
	public void cloneRenamesThePackageAndSigns() throws Exception {
		click(open(), R.id.mkgc);
		Dialog c = dialog();
		assertEquals(str(R.string.mkgc_msg), text(c, R.id.msg));
		// button1 confirms the clone, which then reports through the same progress dialog as
		// signing.
		click(c, R.id.button1);
		Dialog p = dialog();
		waitUntil(() -> str(R.string.mk_coexistence_s).equals(toast()));
		assertFalse(p.isShowing());
		assertEquals(100, ((ProgressBar) p.findViewById(R.id.progressBar1)).getProgress());
		assertEquals(str(R.string.zipaligning), text(p, R.id.title));
		assertTrue(ShadowToast.showedToast(str(R.string.zipalign_f)));
		File out = new File(Main.leftPanel.path, "demo_clone.apk");
		assertTrue(new ApkVerifier.Builder(out).build().verify().isVerified());
		// The package com.ex.app becomes com.ex.apq, a name of the same length. The checks below
		// confirm the rename also reached the dex type and the resource table.
		assertEquals("com.ex.apq", main.getPackageManager().getPackageArchiveInfo(out.getPath(), 0).packageName);
		try (ZipFile z = new ZipFile(out)) {
			byte[] dex = z.getInputStream(z.getEntry("classes.dex")).readAllBytes();
			assertEquals("Lcom/ex/apq/A;", new org.jf.dexlib2.dexbacked.DexBackedDexFile(Opcodes.getDefault(), dex)
					.getClasses().iterator().next().getType());
		}
		// aapt dump prints the package name from the resource table, which is checked separately
		// from the manifest.
		Process a = new ProcessBuilder("aapt", "dump", "resources", out.getPath()).redirectErrorStream(true).start();
		assertTrue(new String(a.getInputStream().readAllBytes()).contains("name=com.ex.apq"));
		waitUntil(() -> located("demo_clone.apk"));
	}

	@Test
	public void translateOpensTrans() throws Exception {
		click(open(), R.id.xmltrans);
		// peek leaves the intent queued, so getNextStartedActivity can still take it below.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Trans.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void apkInZipRefusesLookSignCloneTranslate() throws Exception {
		File dir = tmp.newFolder("home");
		// The APK is built outside home and stored only inside box.zip, so the panel can reach it
		// only through the archive.
		byte[] b = Files.readAllBytes(apk(new File(tmp.getRoot(), "demo.apk")).toPath());
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, "box.zip")))) {
			z.putNextEntry(new ZipEntry("demo.apk"));
			z.write(b);
		}
		start(dir);
		FileBrowser panel = Main.leftPanel;
		tap(panel, row(panel, "box.zip"));
		waitUntil(() -> panel.adapter.listMode == 1 && panel.zipList.toString().contains("demo.apk"));
		int pos = 0;
		for (; !panel.zipList.get(pos).toString().equals("demo.apk"); pos++) ;
		// A long press on the entry opens its menu, whose open button shows the APK dialog for the
		// entry inside the zip.
		panel.listView.getOnItemLongClickListener().onItemLongClick(panel.listView, panel.adapter.getView(pos, null, panel.listView), pos, pos);
		click(dialog(), R.id.menu_open);
		waitUntil(() -> dialog().findViewById(R.id.look) != null);
		Dialog d = dialog();
		assertEquals("com.ex.app", text(d, R.id.textView2));
		// Each button must refuse with cannot_use_in_zip and leave the dialog open. Toasts are
		// reset so each check sees only its own.
		for (int id : new int[] { R.id.look, R.id.sign, R.id.mkgc, R.id.xmltrans }) {
			ShadowToast.reset();
			click(d, id);
			assertEquals(str(R.string.cannot_use_in_zip), toast());
			assertTrue(d.isShowing());
		}
	}

	@Test
	public void brokenApkFailedSignReadOnlyFolderAndOpenMenu() throws Exception {
		File dir = tmp.newFolder("home");
		// bad.apk holds plain text, so a tap toasts openfile_f instead of showing a dialog.
		write(new File(dir, "bad.apk"), "not an apk");
		// demo.bin is a valid APK under another extension, and the open-with menu's w_apk button
		// treats it as one.
		apk(new File(dir, "demo.bin"));
		// The signed copy of demo.bin would be demo_sign.bin, which keeps the extension. Writing
		// keep makes that path a folder.
		write(new File(dir, "demo_sign.bin/keep"), "");
		start(dir);
		tap(Main.leftPanel, row(Main.leftPanel, "bad.apk"));
		assertEquals(str(R.string.openfile_f), toast());
		tap(Main.leftPanel, row(Main.leftPanel, "demo.bin"));
		click(dialog(), R.id.w_apk);
		Dialog d = dialog();
		assertEquals("com.ex.app", text(d, R.id.textView2));
		// a folder stands where the signed copy goes
		click(d, R.id.sign);
		waitUntil(() -> str(R.string.sign_f).equals(toast()));
		// The failed sign must leave the folder and its file untouched.
		assertTrue(new File(dir, "demo_sign.bin/keep").exists());
		tap(Main.leftPanel, row(Main.leftPanel, "demo.bin"));
		click(dialog(), R.id.w_apk);
		d = dialog();
		// With the panel unwritable, clone stops before doing any work and shows fileSystemIsRo
		// with the panel path.
		Main.leftPanel.writable = false;
		click(d, R.id.mkgc);
		assertFalse(d.isShowing());
		assertEquals(String.format(str(R.string.fileSystemIsRo), Main.leftPanel.path), text(dialog(), R.id.msg));
		assertFalse(new File(dir, "demo_clone.bin").exists());
	}
}
