/*
 * Hashes text with MD5 and returns it as lowercase hex.
 */
package com.renrorio.ysy.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class ImageUtil {

	/** 32 位小写十六进制的 MD5 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 makes the digest read as a positive number, and %032x pads leading zeros,
			// so the result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Any checked failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
