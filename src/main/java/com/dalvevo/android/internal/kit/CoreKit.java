package com.dalvevo.android.internal.kit;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

import java.util.Map;

/**
 * A base CoreKit class takes responsibility to construct all sdk components.
 * It has basic attributes and methods which are shared by all other components.
 */
public abstract class CoreKit {
    // The type of component.
    protected int type = CoreKitType.UNDEFINED;
    /**
     * Each subclass constructor sets this. While it is null, put and flush do nothing, so
     * properties are silently dropped.
     */
    protected Context context = null;
    /**
     * Shared result callback for subclasses that send with it. It only logs, naming the event
     * through getTAG, and never retries.
     */
    protected RequestCallBack<Object> requestCallBack = new RequestCallBack<Object>() {
        @Override
        public void onSuccessful(Object data) {
            LoggerUtil.i(String.format("Send %s successful", getTAG()));
        }

        @Override
        public void onFailure(String reason) {
            LoggerUtil.e(String.format("Send %s failed: %s", getTAG(), reason));
        }
    };

    /**
     * @return {@link CoreKit#type} The type of current component.
     */
    public int getType() {
        return type;
    }

    /**
     * Put a property into {@link ESdkProperties}.
     *
     * @param key   key
     * @param value value
     */
    protected void put(String key, String value) {
        // Skipped when no context was given, so the value never reaches ESdkProperties. The int
        // and double overloads below behave the same way.
        if (context != null) {
            ESdkProperties.getInstance().put(key, value);
        }
    }

    /**
     * Put a property into {@link ESdkProperties}.
     *
     * @param key   key
     * @param value value
     */
    protected void put(String key, int value) {
        if (context != null) {
            ESdkProperties.getInstance().put(key, value);
        }
    }

    /**
     * Put a property into {@link ESdkProperties}.
     *
     * @param key   key
     * @param value value
     */
    protected void put(String key, double value) {
        if (context != null) {
            ESdkProperties.getInstance().put(key, value);
        }
    }

    /**
     * Flush properties to device immediately.
     */
    protected void flush() {
        if (context != null) {
            ESdkProperties.getInstance().flush();
        }
    }

    /**
     * Base properties are collected into {@link ESdkProperties}.
     */
    protected void getTelInfo() {
        // All lookups share one try. An exception, such as a null context or a null country ISO,
        // stops the remaining fields from being collected and is only logged.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operatorName = tm.getSimOperatorName();
                if (TextUtils.isEmpty(operatorName)) {
                    LoggerUtil.i("Missing operator.");
                } else {
                    put("operator", operatorName);
                }
                String carrierName = tm.getNetworkOperatorName();
                if (TextUtils.isEmpty(carrierName)) {
                    LoggerUtil.i("Missing carrier.");
                } else {
                    put("carrier", carrierName);
                }

                // Stored uppercased even when empty, so "us" becomes "US".
                String iso = tm.getSimCountryIso().toUpperCase();
                put("country_code", iso);

                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if (TextUtils.isEmpty(androidId)) {
                    LoggerUtil.i("Missing android id.");
                } else {
                    put("android_id", androidId);
                }
            }
        } catch (Exception e) {
            LoggerUtil.e("Missing tel info.", e.toString());
        }
    }

    /**
     * Get advertiser id asynchronously, store it and then send the collected data.
     */
    protected void getAdvertiserId() {
        // Only a non-null pair stores the id and triggers send. A null pair sends nothing.
        CommonUtil.getAdvertiserId(context, new CallBack.WithPair<Boolean, String>() {
            @Override
            public void run(Pair<Boolean, String> data) {
                if (data != null) {
                    String id = data.second;
                    if (TextUtils.isEmpty(id)) {
                        LoggerUtil.i("Can not get advertiser id.");
                    }
                    // Stored even when empty; the check above only logs.
                    put("advertiser_id", id);
                    send();
                }
            }
        });
    }

    protected String getUserId() {
        return ESdkProperties.getInstance().getUserId();
    }

    protected String getAppId() {
        return ESdkProperties.getInstance().getAppId();
    }

    protected String getAppKey() {
        return ESdkProperties.getInstance().getAppKey();
    }

    protected Map<String, Object> compress() {
        return ESdkProperties.getInstance().compress(type);
    }

    /**
     * Flushing first writes everything put so far before any request is made.
     */
    protected void send() {
        flush();
        // Try to get app config each data track.
        NetworkManager.connect().getAppConfig(getAppId(), new RequestCallBack<ESDKAppConfig>() {
            @Override
            public void onSuccessful(ESDKAppConfig data) {
                // Stored as the config's string form. A failure does not call setAppConfig, so the
                // previously stored config stays.
                ESdkProperties.getInstance().setAppConfig(data.toString());
            }

            @Override
            public void onFailure(String reason) {
                LoggerUtil.e("Can not get app setting." + reason);
            }
        });
    }

    /**
     * Collects this kit's properties. Kits that send from here do so through the advertiser id
     * callback.
     */
    public abstract void run();
    protected abstract String getTAG();
}
