package uk.co.weldevan.momenta.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding cipher of the login protocol. Ciphertext and IV travel as Base64
 * (NO_WRAP); the IV goes to the server as key1.
 */
public class EncryptionUtils {

	/**
	 * The AES-128 key (its UTF-8 bytes), shared with the backend.
	 */
	public static final String KEY = "MomentaLocalKey1";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * The 16 random bytes are one AES block. Base64 without wrapping gives 24 characters, the last
	 * two being "==".
	 */
	public static String generateRandomIV() {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return Base64.encodeToString(iv, Base64.NO_WRAP);
	}

	public static String encryptToString(String plain, String iv) throws Exception {
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * The IV must be the same string used for encryption. A wrong key usually fails the padding
	 * check and throws.
	 */
	public static String decryptEncodedString(String enc, String iv) throws Exception {
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.decode(enc, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher getCipher(int mode, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// AES-128 needs the key string to be exactly 16 UTF-8 bytes. The IV must decode to 16
		// bytes, or init throws.
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
		return cipher;
	}
}
