package com.melsatix.he.utils;

import android.util.Log;

/**
 * 日志工具, 仅在调试版输出
 */
public class L {
	private static final String TAG = "he";

	public static void d(String msg) {
		if (com.melsatix.he.BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (com.melsatix.he.BuildConfig.DEBUG)
			Log.d(tag, String.valueOf(msg));
	}
}
