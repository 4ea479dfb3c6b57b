/*
 * Encodes a string's UTF-8 bytes as one-line Base64 through UesBase64.
 */
package com.elvano.bcore.utils;

import java.nio.charset.Charset;

/**
 * Base64 of text.
 */
public final class EncryptUtils {

    public static String toBase64fromString(String value) {
        return UesBase64.encode(value.getBytes(Charset.forName("UTF-8")));
    }
}
