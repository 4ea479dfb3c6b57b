/*
 * Builds the SDK's server URLs on each call from the esdk.server system property, falling back to
 * fixed hosts when it is unset, and holds the timeout values that NetworkManager's static setters
 * change.
 */
package com.dalvevo.android.internal.network;

public final class NetworkEndPoint {
    /**
     * The system property that points both URLs at another server, e.g. "http://127.0.0.1:8080/".
     */
    public static final String SERVER_PROPERTY = "esdk.server";
    /**
     * Package-visible and mutable so NetworkManager can replace them; all three start at 60.
     */
    static long DEFAULT_READ_TIMEOUT = 60;
    static long DEFAULT_CONNECT_TIMEOUT = 60;
    static long DEFAULT_WRITE_TIMEOUT = 60;
    public static String getAPI_URL() {
        return getBASE_URL() + getVersion();
    }

    public static String getBASE_URL() {
        return System.getProperty(SERVER_PROPERTY, "https://sdkapi.vendor.example/");
    }

    public static String getRESOURCE_URL() {
        return getBASE_URL() + "upload/image/";
    }

    public static String getVersion() {
        return "mobi-v1.1/";
    }
    /**
     * Its default host differs from the one getBASE_URL uses. When the property is set, tracking
     * goes to that server plus "tracking", with no version segment, while the API URL adds
     * "mobi-v1.1/".
     */
    public static String getTRACKING_URL() {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null ? server + "tracking" : "https://sdkkpi.vendor.example/tracking";
    }
}
