/*
 * Signs data with an RSA private key: bytes are hashed with SHA-1 through update, and sign
 * encrypts three fixed prefix arrays followed by the digest under PKCS#1 padding. One shared
 * instance holds the digest and cipher, so init must run before update and sign, and all callers
 * share its state.
 */
package app.apk;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class RsaSigner {
	private static RsaSigner INSTANCE = new RsaSigner();
	MessageDigest digest;
	Cipher cipher;
	byte[] digestInfoHead = { 48, 33 };

	byte[] sha1AlgorithmId = { 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0 };

	byte[] octetStringHeader = { 4, 20 };

	private RsaSigner() {
	}

	public static RsaSigner getInstance() {
		return INSTANCE;
	}

	public final void init(PrivateKey key) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		this.digest = MessageDigest.getInstance("SHA1");

		this.cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// Mode 1 is Cipher.ENCRYPT_MODE.
		this.cipher.init(1, key);
	}

	public final void update(byte[] data) {
		this.digest.update(data);
	}

	public final byte[] sign() throws BadPaddingException,
			IllegalBlockSizeException {
		this.cipher.update(this.digestInfoHead);
		this.cipher.update(this.sha1AlgorithmId);
		this.cipher.update(this.octetStringHeader);
		// digest() also resets the hash, so the next signature starts from empty input.
		this.cipher.update(this.digest.digest());

		return this.cipher.doFinal();
	}
}
