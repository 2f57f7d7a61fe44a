/*
 * Wraps the d, e, v and i methods of android.util.Log. isDebug is a constant false, so every call
 * here logs nothing while it stays false.
 */
package com.solnenix.utils;

import android.util.Log;

public class MLog {
	private static final boolean isDebug = false;
	public static void d(String tag, String content) {
		if(isDebug) {
			Log.d(tag, content);
		}
	}
	
	public static void e(String tag, String content) {
		if(isDebug) {
			Log.e(tag, content);
		}
	}
	
	public static void v(String tag, String content) {
		if(isDebug) {
			Log.v(tag, content);
		}
	}
	
	public static void i(String tag, String content) {
		if(isDebug) {
			Log.i(tag, content);
		}
	}
}
