package app.apk;

import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Copies an APK entry by entry, without its old signature, and signs the copy with ApkSigner. */
final class Signer {
	/** The copy buffer, kept between runs until the caller releases it. */
	static byte[] cache;

	static void sign(File in, File out) throws Exception {
		Handler h = ApkSigner.progressHandler;
		ZipArchive za = new ZipArchive(in);
		ZipWriter zw = new ZipWriter(out);
		try {
			h.sendEmptyMessage(-1);
			ApkSigner sign = new ApkSigner();
			ArchiveEntry entry = za.getEntry("META-INF/MANIFEST.MF");
			if (entry != null) sign.loadManifest(za.getInputStream(entry));
			ArrayList list = Collections.list(za.getEntries());
			if (cache == null) cache = new byte[102400];
			for (int i = 0; i < list.size(); i++) {
				h.sendEmptyMessage(i * 100 / list.size());
				entry = (ArchiveEntry) list.get(i);
				String name = entry.getName();
				if (entry.isDirectory() || ApkSigner.skipPattern.matcher(name).matches()) continue;
				sign.addEntry(name, za.getInputStream(entry));
				zw.putNextEntry(entry);
				InputStream is = za.getRawInputStream(entry);
				for (int n; (n = is.read(cache)) != -1;) zw.writeRaw(cache, n);
				is.close();
				zw.closeEntry();
			}
			sign.sign(zw);
			h.sendEmptyMessage(100);
		} finally {
			zw.close();
			za.release();
		}
	}
}
