/*
 * Two string helpers that accept null.
 */
package com.mx.jalrenix.util;

public class StringUtil {
	/**
	 * 字符串为null或长度为0
	 */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 去掉SSID两端的双引号，null原样返回
	 */
	public static String removeSSIDQuotes(String ssid) {
		// Requiring a length above 1 stops a lone quote from becoming empty; only a string quoted
		// at both ends changes.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}
}
