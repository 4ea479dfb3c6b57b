package com.elvano.bcore.utils;

import android.app.Activity;
import android.os.Build;

import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the platform server is told of the app and the device.
 */
public final class AppUtils {

    /**
     * The app's channel id, from the config.
     */
    public static String getChannelId(Activity activity) {
        return ConfigHandler.getInstance().getConfigInfo("channel_id", "0");
    }

    /**
     * The device as JSON: model, brand and Android version.
     */
    public static String getDeviceData() {
        JSONObject data = new JSONObject();
        try {
            data.put("model", Build.MODEL);
            data.put("brand", Build.BRAND);
            data.put("os_version", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
