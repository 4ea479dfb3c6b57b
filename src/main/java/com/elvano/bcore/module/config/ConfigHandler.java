package com.elvano.bcore.module.config;

import com.mellerel.framework.data.SdkConfig;

import java.util.Map;

/**
 * The platform core's settings: the "bcore" section of the shipped SDK config.
 */
public final class ConfigHandler {
    private static final ConfigHandler instance = new ConfigHandler();

    public static ConfigHandler getInstance() {
        return instance;
    }

    public String getConfigInfo(String key, String defaultValue) {
        Map<String, String> config = SdkConfig.getInstance().getMapByName("bcore");
        return config.containsKey(key) ? config.get(key) : defaultValue;
    }
}
