/*
 * Collects device and app facts for the install event into the shared ESdkProperties store and
 * sends them once referral data arrives. install builds the single instance, bound to the first
 * context it is given. run fills in the properties and asks for the advertiser id asynchronously,
 * but sends nothing itself. Each of setReferrerDate, setReferrer and setClassTrigger stores its
 * values and calls send. send flushes, refreshes the app config and then posts the install event,
 * but only while ESdkProperties reports the update flag.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

import java.util.Locale;

/**
 * This class is designed to track sdk installation.
 */
public class InstallKit extends CoreKit {
    static String TAG = InstallKit.class.getSimpleName();
    /**
     * Volatile so that the double-checked read in install sees a fully built instance from other
     * threads.
     */
    static volatile InstallKit instance = null;

    /**
     * Package-private so callers go through install; the type set here selects which properties
     * compress returns.
     */
    InstallKit(Context context) {
        this.type = CoreKitType.INSTALL;
        this.context = context;
        LoggerUtil.i(String.format("Initializing %s DONE.", TAG));
    }

    /**
     * Double-lock mode is used to get real-time object.
     * @param context Android context
     * @return instance
     */
    public static InstallKit install(Context context) {
        // Later calls ignore their context argument and return the instance built from the first
        // one.
        if (instance == null) {
            synchronized (InstallKit.class) {
                if (instance == null) {
                    instance = new InstallKit(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until install has run.
     */
    public static InstallKit getInstance() {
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
        put("finger_print", CommonUtil.getUniquePseudoID());
        put("sdk", Integer.toString(Build.VERSION.SDK_INT));
        put("bundle_identifier", context.getPackageName());
        put("language", Locale.getDefault().getDisplayLanguage());

        // An empty value is logged and then still stored, so the key is present even when the
        // lookup fails.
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

        // Telephony fields are added only when non-empty, except country code; any exception there
        // is logged and swallowed.
        getTelInfo();
        // This callback only stores the id and does not call send. A null pair leaves
        // advertiser_id unset.
        CommonUtil.getAdvertiserId(context, new CallBack.WithPair<Boolean, String>() {
            @Override
            public void run(Pair<Boolean, String> data) {
                if (data != null) {
                    String id = data.second;
                    if (TextUtils.isEmpty(id)) {
                        LoggerUtil.i("Can not get advertiser id.");
                    }
                    put("advertiser_id", id);
                }
            }
        });
    }

    /**
     * Stores the three referral values and sends at once. Each setter sends the full accumulated
     * property set, so calling several of them sends several times.
     */
    public void setReferrerDate(String referrerDate, String installType, String mediaSource) {
        put("media_source", mediaSource);
        put("install_type", installType);
        put("referrer_date", referrerDate);
        send();
    }

    public void setReferrer(String referrer) {
        put("referrer", referrer);
        send();
    }

    public void setClassTrigger(String classTrigger) {
        put("trigger_class_referer", classTrigger);
        send();
    }

    @Override
    protected void send() {
        // Flushes and requests the app config before the flag check, so the config is refreshed
        // even when no install event goes out.
        super.send();
        // The install event is only sent while the update flag is set.
        if (ESdkProperties.getInstance().isUpdateInstallEvent()) {
            // compress uses type INSTALL to pick the payload.
            NetworkManager.connect().send(getAppId(), getAppKey(), getUserId(), type, compress(), new RequestCallBack<Object>() {
                @Override
                public void onSuccessful(Object data) {
                    // Passes 1 to setUpdateInstallEvent only after a successful send; a failure is
                    // only logged.
                    ESdkProperties.getInstance().setUpdateInstallEvent(1);
                    LoggerUtil.i(String.format("Send %s successful", TAG));
                }

                @Override
                public void onFailure(String reason) {
                    LoggerUtil.e(String.format("Send %s failed: %s", TAG, reason));
                }
            });
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
