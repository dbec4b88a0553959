package com.talrotia.utilities;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hides the login id and password kept in the preferences. AES with a fixed internal key and no
 * IV, so the same text always gives the same hex string: the result is also part of a preference
 * key ("is_show" + encryptString(user)). Both methods are stateless and never throw; a failure
 * (null or text that is not one of ours) gives "".
 */
public class CryptoManager {

	private static final byte[] KEY = "nortavo-prefs-01".getBytes(StandardCharsets.US_ASCII);
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * "user1" gives 32 lower-case hex digits, one line.
	 */
	public static String encryptString(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String decryptString(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
