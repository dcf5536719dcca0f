/*
 * Hashes UTF-8 text with MD5 into lowercase hex and optionally cuts the result to 16 characters.
 */
package com.mx.jalrenix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryption {
	/**
	 * MD5小写十六进制，len为32返回全部，为16返回中间16位（第8到24位）
	 */
	public static String MD5(String text, int len) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		String result = sb.toString();
		// Any len other than 16 returns all 32 characters; substring(8, 24) keeps characters 8
		// through 23.
		return len == 16 ? result.substring(8, 24) : result;
	}
}
