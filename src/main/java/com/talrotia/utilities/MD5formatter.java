/*
 * Hashes text with MD5 into hex digits through one static method that keeps no state.
 */
package com.talrotia.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5formatter {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits: "TAB" gives
	 * "f684bf05fa3e81528c84d1d281d839f1".
	 */
	public static String getMD5Str(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Both caught exceptions occur before any digit is appended, so a failure returns an empty
		// string; a null argument throws NullPointerException, which neither catch takes.
		return sb.toString();
	}
}
