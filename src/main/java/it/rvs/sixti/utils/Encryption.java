/*
 * Two separate helpers: sha1Hex gives a hexadecimal digest of a string, and encrypt with decrypt
 * turn a string into Base64 text and back with one key string. The cipher text carries its own IV,
 * so decrypt needs only the key string that encrypt used.
 */
package it.rvs.sixti.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-1 digests and the AES encryption of values stored on the device.
 */
public class Encryption {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	public static String sha1Hex(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
				// digits and the result is always 40 characters.
				sb.append(String.format(Locale.ITALIAN, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The AES key is the first 16 bytes of the SHA-256 of the key string.
	 */
	private static SecretKeySpec key(String key) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes());
		// A SHA-256 digest is 32 bytes; keeping the first 16 gives an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	/**
	 * @return a random IV followed by the cipher text, as Base64 text
	 */
	public static String encrypt(String key, String value) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
		// A 5-byte value pads to one 16-byte block, so res is 32 bytes and the Base64 text 44
		// characters.
		byte[] res = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, res, 0, IV_LENGTH);
		System.arraycopy(data, 0, res, IV_LENGTH, data.length);
		return Base64.encodeToString(res, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String value) throws Exception {
		byte[] data = Base64.decode(value, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 16 decoded bytes are the IV and the rest the cipher text; a wrong key or
		// altered text usually makes doFinal throw.
		cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}
}
