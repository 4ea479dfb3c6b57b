package com.elvano.bcore.module.stat;

import com.elvano.bcore.base.BCoreLog;

import java.util.Map;

/**
 * The platform's statistics: each report goes to the platform core's log with the game data.
 */
public final class StatsInternal {
    private static final StatsInternal instance = new StatsInternal();

    public static StatsInternal getInstance() {
        return instance;
    }

    public void report(String event, String description, String detail, Map<String, String> data) {
        BCoreLog.d("stat " + event + " (" + description + "): " + detail + " " + data);
    }
}
