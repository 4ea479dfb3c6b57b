package com.mellerel.openapi;

import android.app.Application;

import com.elvano.su.platform.utils.BasePlugin;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.framework.util.MelleRelLog;

/**
 * The game's Application base: it follows the game's activities and starts each plug-in named in
 * the SDK config (its static getInstance()) with applicationOnCreate.
 */
public class MelleRelApplication extends Application {
    private static final String TAG = "MelleRelApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(PlatformModule.getInstance());
        String plugins = SdkConfig.getInstance().getMapByName("framework").get("plugins");
        for (String name : plugins == null ? new String[0] : plugins.split(",")) {
            try {
                BasePlugin plugin = (BasePlugin) Class.forName(name.trim()).getMethod("getInstance").invoke(null);
                plugin.applicationOnCreate(this);
                MelleRelLog.d(TAG, "plug-in started: " + name);
            } catch (Exception e) {
                MelleRelLog.d(TAG, "plug-in " + name + " can't start: " + e);
            }
        }
    }
}
