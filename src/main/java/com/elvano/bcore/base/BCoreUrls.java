package com.elvano.bcore.base;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * The platform server's URLs, from the shipped config (comma-separated, tried in order). The system
 * property "mellerel.server" (e.g. "http://127.0.0.1:8080") replaces the scheme and host of each.
 */
public final class BCoreUrls {
    public static final String SERVER_PROPERTY = "mellerel.server";
    private static final BCoreUrls instance = new BCoreUrls();

    public static BCoreUrls getInstance() {
        return instance;
    }

    public String[] getLoginVerifyUrls() {
        return urls("login_verify_urls");
    }

    public String[] getOrderIDUrls() {
        return urls("order_id_urls");
    }

    public String[] getHttpsUrls() {
        return urls("https_urls");
    }

    private String[] urls(String key) {
        String value = ConfigHandler.getInstance().getConfigInfo(key, "");
        String[] urls = value.isEmpty() ? new String[0] : value.split(",");
        String server = System.getProperty(SERVER_PROPERTY);
        for (int i = 0; server != null && i < urls.length; i++) {
            urls[i] = urls[i].replaceFirst("^[a-z]+://[^/]+", server);
        }
        return urls;
    }
}
