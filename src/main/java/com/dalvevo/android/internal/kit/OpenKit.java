/*
 * Gathers device, app and telephony facts for the app open event and sends them once the
 * advertiser id lookup answers. install keeps one instance, bound to the first context. run stores
 * every property in ESdkProperties and ends with getAdvertiserId, whose callback stores the id and
 * then calls send. send flushes, refreshes the app config and posts the OPEN payload.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

import java.util.Locale;

/**
 * This class is designed to track sdk initializing.
 * This is something like the application launch.
 */
public final class OpenKit extends CoreKit {
    static String TAG = OpenKit.class.getSimpleName();
    static volatile OpenKit instance = null;

    OpenKit(Context context) {
        this.type = CoreKitType.OPEN;
        this.context = context;
        LoggerUtil.i(String.format("Initializing %s DONE.", TAG));
    }

    public static OpenKit install(Context context) {
        if (instance == null) {
            synchronized (OpenKit.class) {
                if (instance == null) {
                    // Context arguments on later calls are ignored.
                    instance = new OpenKit(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until install has run.
     */
    public static OpenKit getInstance() {
        return instance;
    }

    @Override
    public void run() {
        // Get base information
        put("device_model", Build.MODEL);
        put("brand", Build.BRAND);
        put("device", Build.DEVICE);
        put("cpu_abi", Build.CPU_ABI);
        put("product", Build.PRODUCT);
        put("display", Build.DISPLAY);
        put("device_type", Build.TYPE);
        put("cpu_abi2", Build.CPU_ABI2);
        // Stored through the int overload, while sdk below holds the same number as a string.
        put("os_version", Build.VERSION.SDK_INT);
        put("finger_print", CommonUtil.getUniquePseudoID());
        put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        put("bundle_identifier", context.getPackageName());
        put("language", Locale.getDefault().getDisplayLanguage());

        // Empty results are logged and still stored, so each key is always present.
        String appCode = CommonUtil.getAppCode(context);

        if (TextUtils.isEmpty(appCode)) {
            LoggerUtil.i("Missing app code.");
        }
        put("app_code", appCode);

        String installTime = CommonUtil.getInstallTime(context);
        if (TextUtils.isEmpty(installTime)) {
            LoggerUtil.i("Missing install time.");
        }
        put("install_time", installTime);

        String appVersion = CommonUtil.getAppVersionName(context);
        if (TextUtils.isEmpty(appVersion)) {
            LoggerUtil.i("Missing app version.");
        }
        put("app_version", appVersion);

        String updateTime = CommonUtil.getLastUpdateTime(context);
        if (TextUtils.isEmpty(updateTime)) {
            LoggerUtil.i("Missing last update time.");
        }
        put("last_update_time", updateTime);

        getTelInfo();

        // Must stay last, because its callback triggers send and properties put afterwards could
        // miss the payload. If the callback receives a null pair, nothing is sent.
        getAdvertiserId();
    }

    @Override
    public void send() {
        super.send();
        NetworkManager.connect().send(getAppId(), getAppKey(), getUserId(), type, compress(), requestCallBack);
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
