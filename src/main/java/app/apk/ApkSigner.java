/*
 * Collects a Base64 SHA-1 digest for each entry through addEntry, in insertion order, and
 * optionally an earlier manifest's attributes through loadManifest; both must happen before sign.
 * sign then builds MANIFEST.MF section by section. It builds CERT.SF from the digest of the whole
 * manifest and of each section, signs the SF bytes with RSA, and wraps the signature and
 * certificate in DER. One MessageDigest serves every digest, and each use ends with digest(),
 * which resets it for the next.
 */
package app.apk;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Base64;

import bin.editor.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

/**
 * v1 (JAR) signer: digests each entry, then writes META-INF/MANIFEST.MF, CERT.SF and CERT.RSA with
 * the key and certificate shipped as the assets testkey.pk8 and testkey.x509.
 */
final class ApkSigner {
	static Handler progressHandler;
	private static final byte[] CRLF = { 13, 10 };
	/**
	 * Matches the manifest and the signature files under META-INF.
	 */
	static Pattern skipPattern = Pattern.compile("^META-INF/(.*)[.](SF|RSA|DSA|EC)$|^META-INF/MANIFEST.MF$");

	private final Manifest manifest = new Manifest();
	private final Map<String, String> digests = new LinkedHashMap<String, String>();
	private final MessageDigest md;

	ApkSigner() throws Exception {
		md = MessageDigest.getInstance("SHA1");
	}

	void loadManifest(InputStream in) throws IOException {
		// Manifest.read merges into the held manifest, so its main and per-entry attributes reach
		// sign's output; the stream is closed here.
		manifest.read(in);
		in.close();
	}

	void addEntry(String name, byte[] data) {
		digests.put(name, Base64.encodeToString(md.digest(data), Base64.NO_WRAP));
	}

	void addEntry(String name, InputStream in) throws IOException {
		// Reads in 100 KB chunks, so a large entry is never held whole in memory.
		byte[] buf = new byte[102400];
		for (int n; (n = in.read(buf)) != -1;) md.update(buf, 0, n);
		in.close();
		digests.put(name, Base64.encodeToString(md.digest(), Base64.NO_WRAP));
	}

	void sign(ZipWriter zw) throws Exception {
		ByteArrayOutputStream mf = new ByteArrayOutputStream(), sf = new ByteArrayOutputStream(), body = new ByteArrayOutputStream(), sec = new ByteArrayOutputStream();
		writeSection(mf, "Manifest-Version", "1.0", manifest.getMainAttributes());
		mf.write(CRLF, 0, 2);
		for (Map.Entry<String, String> e : digests.entrySet()) {
			sec.reset();
			Attributes a = manifest.getAttributes(e.getKey());
			// Old digest attributes are dropped so the fresh SHA1-Digest is the only one. toArray
			// gives a copy of the keys, so removing while looping is allowed.
			if (a != null) for (Object k : a.keySet().toArray()) if (k.toString().endsWith("-Digest")) a.remove(k);
			writeSection(sec, "Name", e.getKey(), a);
			attr(sec, "SHA1-Digest", e.getValue());
			sec.write(CRLF, 0, 2);
			// The same section bytes, blank line included, go into the manifest and into the
			// digest for CERT.SF, so each SF digest matches its manifest section exactly.
			sec.writeTo(mf);
			attr(body, "Name", e.getKey());
			attr(body, "SHA1-Digest", digest(sec.toByteArray()));
			body.write(CRLF, 0, 2);
		}
		attr(sf, "Signature-Version", "1.0");
		// Taken after every section is in mf, so it covers the finished manifest.
		attr(sf, "SHA1-Digest-Manifest", digest(mf.toByteArray()));
		sf.write(CRLF, 0, 2);
		body.writeTo(sf);
		AssetManager am = Main.instance.getAssets();
		InputStream in = am.open("testkey.pk8");
		byte[] key = ApkOptionsDialog.readAll(in);
		in.close();
		in = am.open("testkey.x509");
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		in.close();
		RsaSigner rsa = RsaSigner.getInstance();
		rsa.init(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		rsa.update(sf.toByteArray());
		byte[] rsaAlg = { 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0 };
		byte[] signedData = { 6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 2 }, data = { 6, 9, 42, -122, 72, -122, -9, 13, 1, 7, 1 };
		// Version 1, the certificate's issuer and serial, the two algorithm ids, then the RSA
		// signature over the SF bytes.
		byte[] signerInfo = der(48, new byte[] { 2, 1, 1 },
				der(48, cert.getIssuerX500Principal().getEncoded(), der(2, cert.getSerialNumber().toByteArray())),
				rsa.sha1AlgorithmId, rsaAlg, der(4, rsa.sign()));
		// An outer sequence of the signedData bytes and a [0] block. That block holds version 1, a
		// set with the digest algorithm, a sequence with only the data bytes and no content, the
		// certificate under [0], and a set with signerInfo.
		byte[] pkcs7 = der(48, signedData, der(0xa0, der(48, new byte[] { 2, 1, 1 }, der(49, rsa.sha1AlgorithmId),
				der(48, data), der(0xa0, cert.getEncoded()), der(49, signerInfo))));
		put(zw, "META-INF/MANIFEST.MF", mf.toByteArray());
		put(zw, "META-INF/CERT.SF", sf.toByteArray());
		put(zw, "META-INF/CERT.RSA", pkcs7);
	}

	private String digest(byte[] b) {
		return Base64.encodeToString(md.digest(b), Base64.NO_WRAP);
	}

	private static void put(ZipWriter zw, String name, byte[] b) throws IOException {
		zw.putNextEntry(new ArchiveEntry(name));
		zw.write(b);
		zw.closeEntry();
	}

	// The first line, then the other attributes of the section (when given).
	private static void writeSection(ByteArrayOutputStream o, String k, String v, Attributes a) throws IOException {
		attr(o, k, v);
		if (a == null) return;
		// A key equal to the first line's key, ignoring case, is skipped so it is not written
		// twice.
		for (Map.Entry<Object, Object> e : a.entrySet())
			if (!e.getKey().toString().equalsIgnoreCase(k)) attr(o, e.getKey().toString(), e.getValue().toString());
	}

	// "Key: value", wrapped at 72 bytes with continuation lines that start with a space.
	private static void attr(ByteArrayOutputStream o, String k, String v) throws IOException {
		byte[] b = (k + ": " + v).getBytes("UTF-8");
		// A 150-byte line is written as 72 bytes, then a space and 71, then a space and 7, each
		// ending with CRLF.
		for (int i = 0, n; i < b.length; i += n) {
			if (i > 0) o.write(' ');
			n = Math.min(i > 0 ? 71 : 72, b.length - i);
			o.write(b, i, n);
			o.write(CRLF, 0, 2);
		}
	}

	// One DER item: tag, length, then the parts.
	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int len = 0;
		for (byte[] p : parts) len += p.length;
		o.write(tag);
		if (len < 128) o.write(len);
		else {
			// Long form: for len 300, n is 2 and the bytes are 0x82, 0x01, 0x2C; write keeps only
			// the low 8 bits of each shift.
			int n = len < 256 ? 1 : len < 65536 ? 2 : 3;
			o.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) o.write(len >> (8 * i));
		}
		for (byte[] p : parts) o.write(p, 0, p.length);
		return o.toByteArray();
	}
}
