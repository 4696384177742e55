/*
 * A logging facade whose methods all have empty bodies, so any message passed to it is dropped;
 * LOG_DEBUG is a compile-time false flag.
 */
package com.daltatra.citybike.util;

public class LogWrapper {
	public static final boolean LOG_DEBUG = false;

	public static void e(String TAG, String debug) {
	}

	public static void v(String TAG, String debug) {
	}

	public static void w(String TAG, String debug) {

	}

	public static void i(String TAG, String debug) {
	}

	public static void d(String TAG, String debug) {
	}
}
