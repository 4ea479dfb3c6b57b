package com.elvano.bcore.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers (PKCS#1 padding).
 */
public final class UesUtils {

    /**
     * The key of an X.509 encoded, Base64 public key; null when it can't be read.
     */
    public static PublicKey getPublicKeyFromBase64String(String key) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encrypts length bytes of data from offset as one RSA block.
     */
    public static byte[] encryptRSAEx(byte[] data, int offset, int length, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data, offset, length);
    }
}
