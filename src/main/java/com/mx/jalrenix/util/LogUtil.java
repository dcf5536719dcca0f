/*
 * Logging methods d, i and e have empty bodies and discard their text.
 */
package com.mx.jalrenix.util;

public class LogUtil {
	
	
	public static void d(String info) {

	}
	
	public static void i(String info) {

	}
	
	public static void e(String info) {

	}
}
