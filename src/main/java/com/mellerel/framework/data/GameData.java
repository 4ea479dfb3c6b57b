package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game tells the platform of the player: its settings by name (accountId, serverId,
 * roleId, opSid, ...).
 */
public class GameData {
    private final Map<String, String> data;

    public GameData(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public String getData(String key, String defaultValue) {
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    public String getServerId() {
        return getData("serverId", "");
    }

    public String getAccountId() {
        return getData("accountId", "");
    }
}
