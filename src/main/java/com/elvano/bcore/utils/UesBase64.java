/*
 * Encodes bytes through android.util.Base64 with NO_WRAP, giving one line without breaks.
 */
package com.elvano.bcore.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public final class UesBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
