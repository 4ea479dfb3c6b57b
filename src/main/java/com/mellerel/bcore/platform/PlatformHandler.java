/*
 * Gives the login SDK id from the platform core's "login_sdk_id" setting, which is empty when the
 * setting is missing. PluginTools sends it with each order-id request.
 */
package com.mellerel.bcore.platform;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * The platform's login (and payment) SDK.
 */
public final class PlatformHandler {
    private static final PlatformHandler instance = new PlatformHandler();

    public static PlatformHandler getInstance() {
        return instance;
    }

    public String getLoginSdkId() {
        return ConfigHandler.getInstance().getConfigInfo("login_sdk_id", "");
    }
}
