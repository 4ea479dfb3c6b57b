/*
 * Thin wrapper that hands the bytes to UesBase64.encode and returns its string.
 */
package com.elvano.android.framework;

import com.elvano.bcore.utils.UesBase64;

/**
 * The framework's encoding helpers.
 */
public final class CryptUtils {

    public static String base64Encode(byte[] data) {
        return UesBase64.encode(data);
    }
}
