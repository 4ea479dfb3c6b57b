package com.mellerel.bcore.platform.internal.data;

import com.mellerel.framework.data.GameData;

import java.util.Map;

/**
 * The game data as the platform core keeps it, with the role.
 */
public class GameParams extends GameData {

    public GameParams(Map<String, String> data) {
        super(data);
    }

    public String getRoleId() {
        return getData("roleId", "");
    }
}
