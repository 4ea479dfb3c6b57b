/*
 * Writes debug lines under the caller's tag; a null message logs as "null".
 */
package com.mellerel.framework.util;

import android.util.Log;

/**
 * The framework's log.
 */
public final class MelleRelLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
