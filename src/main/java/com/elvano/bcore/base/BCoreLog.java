/*
 * Writes the platform core's debug, error and warning messages to the Android log, where
 * String.valueOf turns a null message into "null".
 */
package com.elvano.bcore.base;

import android.util.Log;

/**
 * The platform core's log, under one tag.
 */
public final class BCoreLog {
    private static final String TAG = "BCore";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
