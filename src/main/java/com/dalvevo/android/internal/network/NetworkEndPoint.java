package com.dalvevo.android.internal.network;

/**
 * The timeout fields are package-visible so that NetworkManager's static setters can overwrite
 * them.
 */
public final class NetworkEndPoint {
    static long DEFAULT_READ_TIMEOUT = 60;
    static long DEFAULT_CONNECT_TIMEOUT = 60;
    static long DEFAULT_WRITE_TIMEOUT = 60;
    /**
     * Base URL plus version. It ends with "/", which Retrofit requires of a base URL.
     */
    public static String getAPI_URL() {
        return getBASE_URL() + getVersion();
    }

    public static String getBASE_URL() {
        return "https://sdkapi.vendor.example/";
    }

    public static String getRESOURCE_URL() {
        return getBASE_URL() + "upload/image/";
    }

    public static String getVersion() {
        return "mobi-v1.1/";
    }
    public static String getTRACKING_URL() {
        return "https://sdkkpi.vendor.example/tracking";
    }
}
