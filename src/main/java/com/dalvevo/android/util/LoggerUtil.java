/*
 * Static logging wrapper whose TAG and isDebug flag are shared by all callers. Every method drops
 * null or empty messages. All methods except force log only after setDebug(true), since isDebug
 * starts false.
 */
package com.dalvevo.android.util;

import android.text.TextUtils;
import android.util.Log;

public final class LoggerUtil {
	/**
	 * Changed globally by setTAG or setDebug(boolean, String); methods that take their own TAG
	 * parameter shadow it.
	 */
	private static String TAG = LoggerUtil.class.getSimpleName();
	private static boolean isDebug = false;

	private LoggerUtil() {

	}

	public static void setTAG(String TAG) {
		LoggerUtil.TAG = TAG;
	}

	public static void setDebug(boolean isDebug) {
		LoggerUtil.isDebug = isDebug;
	}

	public static void setDebug(boolean isDebug, String TAG) {
		LoggerUtil.isDebug = isDebug;
		setTAG(TAG);
	}

	//조건에 맞는 경우, 로그 찍음
	public static void i(String msg) {
		if (TextUtils.isEmpty(msg)) return;

		if (shouldLog())
			Log.i(TAG, msg);
	}

	/**
	 * Uses the given tag alone, while e(String, String) prefixes its tag with the global TAG.
	 */
	public static void i(String TAG, String msg) {
		if (TextUtils.isEmpty(msg)) return;

		if (shouldLog())
			Log.i(TAG, msg);
	}

	//조건에 상관없이 로그찍음
	public static void force(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		Log.i(TAG, msg);
	}

	public static void w(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.w(TAG, msg);
	}

	public static void e(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.e(TAG, msg);
	}

	/**
	 * Builds the tag as "global/given": the default global TAG with UserActivity gives
	 * "LoggerUtil/UserActivity".
	 */
	public static void e(String TAG, String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.e(String.format("%s/%s", LoggerUtil.TAG, TAG), msg);
	}

	public static void d(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.d(TAG, msg);
	}

	public static void v(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.v(TAG, msg);
	}

	public static void wtf(String msg) {
		if (TextUtils.isEmpty(msg)) return;
		if (shouldLog())
			Log.wtf(TAG, msg);
	}

	private static boolean shouldLog() {
		return isDebug;
	}
}
