/*
 * The abstract calls each SDK plug-in implements. MelleRelApplication calls applicationOnCreate on
 * each plug-in named in the config, and the other calls drive init, the version check, login,
 * logout, payment and exit.
 */
package com.elvano.su.platform.utils;

import android.app.Activity;
import android.content.Context;

import com.mellerel.framework.data.GameData;

/**
 * What the platform asks of an SDK plug-in. Results go back through CallBackListenerManager.
 */
public abstract class BasePlugin {

    public abstract void applicationOnCreate(Context context);

    public abstract void init(Activity act);

    public abstract void checkVersion();

    public abstract void loginMode2(GameData data);

    public abstract int getLogoutType();

    public abstract void logout(GameData data);

    /**
     * These are the values PluginTools.getOrderId takes to ask the platform server for an order
     * id.
     */
    public abstract void pay(int amount, String productId, String productName, String productDesc,
                             String pointRate, String pointName, String orderTitle, String customData,
                             int channelId, GameData gameData);

    public abstract void exit(GameData data);

    public abstract void setActivity(Activity act);
}
