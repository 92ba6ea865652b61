/*
 * Gives a hex MD5 of a string; the %032x format left-pads with zeros, so a digest whose first
 * bytes are zero still yields 32 characters.
 */
package com.cyvolio.server.common.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 字符串按UTF-8取字节后做MD5，返回32位十六进制串
	 */
	public static String md5Encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Sign 1 keeps the value non-negative, so a digest with a high first bit prints no
			// minus sign.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
