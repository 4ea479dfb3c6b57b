/*
 * Keeps a snapshot of the last game data handed to the platform core and builds from it the map
 * that goes with statistics reports. PluginTools stores one before each order request.
 */
package com.mellerel.bcore.platform.internal;

import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.data.GameData;

import java.util.HashMap;
import java.util.Map;

/**
 * The game data that the platform core last got from the game.
 */
public final class PlatformData {
    private static final PlatformData instance = new PlatformData();
    /**
     * The snapshot starts empty, so getters give empty strings before any setGameData call.
     */
    private GameParams gameData = new GameParams(new HashMap<String, String>());

    public static PlatformData getInstance() {
        return instance;
    }

    public void setGameData(GameData data) {
        Map<String, String> values = new HashMap<>();
        // Only these four keys are copied, and each defaults to an empty string, so no value in
        // the snapshot is null.
        for (String key : new String[]{"accountId", "serverId", "roleId", "opSid"}) {
            values.put(key, data.getData(key, ""));
        }
        gameData = new GameParams(values);
    }

    public GameParams getGameData() {
        return gameData;
    }

    /**
     * The game data that goes with a statistics report.
     */
    public Map<String, String> getStatsData() {
        Map<String, String> stats = new HashMap<>();
        stats.put("accountId", gameData.getAccountId());
        stats.put("serverId", gameData.getServerId());
        stats.put("roleId", gameData.getRoleId());
        return stats;
    }
}
