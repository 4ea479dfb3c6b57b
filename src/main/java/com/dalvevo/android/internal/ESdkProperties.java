/*
 * Keeps the SDK's event properties in one process-wide, insertion-ordered map and builds per-event
 * payloads from it, while users, app settings, the FCM token and cached items live in PrefUtil
 * storage. install must run first: it creates the single instance, keeps the context used for
 * every storage call, and seeds platform, app id and key, and getInstance returns null before
 * that. Callers fill the map through the put overloads, compress reads it back into a fresh map
 * for one CoreKitType event, and flush copies every entry to storage as text. Stored JSON is
 * parsed with Gson on each read, so no parsed object is cached between calls.
 */
package com.dalvevo.android.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dalvevo.android.internal.kit.CoreKitType;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKImage;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.storage.PrefUtil;
import com.dalvevo.android.util.CommonUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ESdkProperties {
    private static final String TAG = ESdkProperties.class.getSimpleName();
    /**
     * With TAG being the simple class name, this is ESdkProperties_url, and T_IS_CLOSED follows
     * the same pattern.
     */
    public static final String T_URL = TAG + "_url";
    public static final String T_IS_CLOSED = TAG + "_isClosed";
    /**
     * Storage key for the raw app settings JSON saved by setAppConfig and parsed by getAppConfig.
     */
    public static final String P_APP_CONFIG = "app_setting";

    // -------------------- KEY Custom Property -------------------------------------------------
    public static final String P_INSTALL_EVENT = "install_event";

    // -------------------- KEY General Property ------------------------------------------------
    public static final String P_PAYLOAD = "payload";
    public static final String P_TRIGGER_CLASS_REFERRER = "trigger_class_referer";
    public static final String P_REFERRER = "referrer";
    public static final String P_MEDIA_SOURCE = "media_source";
    public static final String P_INSTALL_TYPE = "install_type";
    public static final String P_REFERRER_DATE = "referrer_date";

    // -------------------- --------------DEVICE----------------------------------------------
    public static final String P_MODEL = "device_model";
    public static final String P_BRAND = "brand";
    public static final String P_DEVICE = "device";
    public static final String P_ANDROID_ID = "android_id";

    //----------------------Platform and SDK -----------------------------------------------
    public static final String P_PLATFORM = "platform";
    public static final String P_SDK = "sdk";
    public static final String P_SDK_VERSION = "sdk_version";
    public static final String P_TIME_STAMP = "timestamp";

    //----------------------Device info ----------------------------------------------------
    public static final String P_OPERATOR = "operator";
    public static final String P_OS_VERSION = "os_version";
    public static final String P_TIME_ZONE = "time_zone";
    public static final String P_CARRIER = "carrier";
    public static final String P_COUNTRY_CODE = "country_code";
    public static final String P_PRODUCT = "product";
    public static final String P_DISPLAY = "display";
    public static final String P_CPU_ABI = "cpu_abi";
    public static final String P_CPU_ABI2 = "cpu_abi2";
    public static final String P_DEVICE_TYPE = "device_type";
    public static final String P_FINGER_PRINT = "finger_print";
    public static final String P_LANGUAGE = "language";

    //---------------------App info --------------------------------------------------------
    private static final String P_APP_ID = "app_id";
    private static final String P_APP_KEY = "app_key";
    public static final String P_BUNDLE_ID = "bundle_identifier";
    public static final String P_APP_VERSION = "app_version";
    public static final String P_ADVERTISER_ID = "advertiser_id";
    public static final String P_APP_CODE = "app_code";
    public static final String P_INSTALL_TIME = "install_time";
    public static final String P_LAST_UPDATE_TIME = "last_update_time";

    //---------------------Billing info --------------------------------------------------------
    public static final String P_PAYMENT_PRICE = "payment_price";
    public static final String P_PAYMENT_CURRENCY = "payment_currency";
    public static final String P_PAYMENT_PRODUCT_ID = "payment_product_id";
    public static final String P_PAYMENT_RECEIPT = "payment_receipt";

    //---------------------Pref Key --------------------------------------------------------
    private static final String P_IS_FIRST_LAUNCH = "is_first_launch";
    private static final String P_KEY_IS_UPDATE_QUICK_PLAY = "is_update_quick_play";
    private static final String P_KEY_QUICK_PLAY = "is_quick_play";
    private static final String P_CACHE_IN_APP = "cache_in_app";
    /**
     * P_KEY_USER_1 holds the user returned by getUser and P_KEY_USER_2 the one returned by
     * getQuickPlayUser, each saved as the user's toString text.
     */
    private static final String P_KEY_USER_1 = "key_user_1";
    private static final String P_KEY_USER_2 = "key_user_2";
    private static final String P_DIALOG_LOGIN_TIME_OK_CLICK = "login_time_ok_click";
    private static final String P_DIALOG_LOGIN_TIME_CANCEL_CLICK = "login_time_cancel_click";
    private static final String P_DIALOG_LOGIN_TIME_REGISTER_CLICK = "login_time_register_click";
    private static final String P_DIALOG_LOGIN_TIME_FIRST_LAUNCH = "login_time_open";
    public static final String P_DIALOG_PAYMENT_SUCCESS = "payment_success_time";
    private static final String P_DIALOG_PAYMENT_CANCEL = "payment_cancel_time";
    //---------------------Event --------------------------------------------------------
    public static final String P_EVENT_VALUE = "event_value";
    //---------------------FCM ----------------------------------------------------------
    private static final String P_FCM_KEY = "fcm";
    private static final String P_DIALOG_PAYMENT_OPEN = "payment_open_time";
    private static final String P_DIALOG_QUICK_PLAY_TIME_CLICK = "quick_play_time_click";
    /**
     * Set once by install and never reset, so the first context, app id and key stay for the life
     * of the process.
     */
    private static ESdkProperties instance = null;
    /**
     * Static and shared by all callers; it is null until the constructor runs, and every put
     * overload silently does nothing while it is null.
     */
    private static LinkedHashMap<String, Object> properties = null;

    /**
     * Used for every PrefUtil call; it is the context passed to the first install call.
     */
    private final Context context;

    private ESdkProperties(Context context, String id, String key) {
        this.context = context;
        // Only created when absent, so entries already in the static map are kept.
        if (properties == null) {
            properties = new LinkedHashMap<>();
        }
        // Seeds the map so platform, app id and key are present before any event is built; a null
        // id or key is stored as an empty string by put.
        put(P_PLATFORM, "android");
        put(P_APP_ID, id);
        put(P_APP_KEY, key);
    }


    /**
     * Later calls ignore their arguments and return the first instance, so a new context, id or
     * key cannot replace the stored ones this way.
     */
    public static ESdkProperties install(Context context, String id, String key) {
        if (instance == null) {
            instance = new ESdkProperties(context, id, key);
        }
        return instance;
    }

    /**
     * Returns null until install has run.
     */
    public static ESdkProperties getInstance() {
        return instance;
    }

    /**
     * True while the install-event flag is absent or 0; after setUpdateInstallEvent(1) it returns
     * false. The flag lives only in the map, so it reaches storage only through flush.
     */
    public boolean isUpdateInstallEvent() {
        return getInt(P_INSTALL_EVENT, 0) == 0;
    }

    public void setUpdateInstallEvent(int val) {
        put(P_INSTALL_EVENT, val);
    }

    /**
     * Null becomes an empty string, so getString returns "" for a key set to null but null for a
     * key never set.
     */
    public synchronized void put(String key, String value) {
        if (properties != null) {
            value = value == null ? "" : value;
            properties.put(key, value);
        }
    }

    /**
     * Stores a boxed Double; getDouble reads only Double values, so a price must use this overload
     * rather than the int one.
     */
    public synchronized void put(String key, double value) {
        if (properties != null) {
            properties.put(key, value);
        }
    }

    /**
     * Stores an Integer, the only type getInt can read without falling back to its default.
     */
    public synchronized void put(String key, int value) {
        if (properties != null) {
            properties.put(key, value);
        }
    }

    /**
     * Stores a Long, which neither getInt nor getDouble can read: both fall back to their
     * defaults.
     */
    public synchronized void put(String key, long value) {
        if (properties != null) {
            properties.put(key, value);
        }
    }

    /**
     * Casts without a check, so the key must have been set through the String overload; a number
     * stored under it makes the cast throw to the caller, and an unset key returns null.
     */
    public String getString(String key) {
        return (String) properties.get(key);
    }

    public Double getDouble(String key) {
        // Stays 0.0 when the key is absent or holds a non-Double, because the failed cast is
        // caught before val is reassigned; an Integer 5 stored under the key yields 0.0.
        Double val = 0.0;
        try {
            Object object = properties.get(key);
            val = object == null ? 0.0 : (Double) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getInt(String key, int defaultVal) {
        try {
            Object object = properties.get(key);
            // Only an Integer unboxes here; a Long, Double or String throws ClassCastException,
            // which is caught and leaves the default, as does a null map before install.
            defaultVal = object == null ? defaultVal : (int) properties.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }


    /**
     * Builds the payload for a CoreKitType event. UNDEFINED and OPEN send only the event value and
     * general fields, INSTALL adds install and referrer data, LOGIN, REGISTER and QUICK_PLAY add
     * dialog timings, and PAYMENT adds payment data. Any other code returns an empty map. Absent
     * properties become null entries.
     */
    public Map<String, Object> compress(int event) {
        // A HashMap, so the payload keeps no key order even though the source map does.
        Map<String, Object> propertyCompressMap = new HashMap<>();
        switch (event) {
            case CoreKitType.INSTALL:
                // Referrer fields and the first-launch value come from the map, so they must be
                // put before compress runs to be sent with a value.
                propertyCompressMap.put(P_REFERRER, getString(P_REFERRER));
                propertyCompressMap.put(P_MEDIA_SOURCE, getString(P_MEDIA_SOURCE));
                propertyCompressMap.put(P_INSTALL_TYPE, getString(P_INSTALL_TYPE));
                propertyCompressMap.put(P_REFERRER_DATE, getString(P_REFERRER_DATE));
                propertyCompressMap.put(P_IS_FIRST_LAUNCH, getString(P_IS_FIRST_LAUNCH));
                propertyCompressMap.put(P_TRIGGER_CLASS_REFERRER, getString(P_TRIGGER_CLASS_REFERRER));
                // EventValue is stored as an object rather than text; its toString gives the Gson
                // JSON form.
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                // Merged last, so a general key would overwrite an event-specific key of the same
                // name; none of the keys used here overlap.
                propertyCompressMap.putAll(compressGeneralProperties());
                break;

            case CoreKitType.UNDEFINED:
            case CoreKitType.OPEN:
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                propertyCompressMap.putAll(compressGeneralProperties());
                break;

            case CoreKitType.LOGIN:
                // Login sends the OK, cancel and open timings; REGISTER below swaps OK for the
                // register timing, and QUICK_PLAY swaps it for the quick play timing.
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_OK_CLICK, getString(P_DIALOG_LOGIN_TIME_OK_CLICK));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                propertyCompressMap.putAll(compressGeneralProperties());
                break;

            case CoreKitType.REGISTER:
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_REGISTER_CLICK, getString(P_DIALOG_LOGIN_TIME_REGISTER_CLICK));
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                propertyCompressMap.putAll(compressGeneralProperties());
                break;

            case CoreKitType.QUICK_PLAY:
                propertyCompressMap.put(P_DIALOG_QUICK_PLAY_TIME_CLICK, getString(P_DIALOG_QUICK_PLAY_TIME_CLICK));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_CANCEL_CLICK, getString(P_DIALOG_LOGIN_TIME_CANCEL_CLICK));
                propertyCompressMap.put(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH, getString(P_DIALOG_LOGIN_TIME_FIRST_LAUNCH));
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount()));
                propertyCompressMap.putAll(compressGeneralProperties());
                break;

            case CoreKitType.PAYMENT:
                propertyCompressMap.put(P_PAYMENT_RECEIPT, getString(P_PAYMENT_RECEIPT));
                propertyCompressMap.put(P_DIALOG_PAYMENT_OPEN, getString(P_DIALOG_PAYMENT_OPEN));
                propertyCompressMap.put(P_DIALOG_PAYMENT_SUCCESS, getString(P_DIALOG_PAYMENT_SUCCESS));
                propertyCompressMap.put(P_DIALOG_PAYMENT_CANCEL, getString(P_DIALOG_PAYMENT_CANCEL));
                // Only the payment event fills price, currency and product id. For example,
                // put(P_PAYMENT_PRICE, 4.99) and currency USD give an EventValue with price 4.99
                // and currency USD, while a price stored as an int is sent as 0.0.
                propertyCompressMap.put(P_EVENT_VALUE, new EventValue(getLoginCount(), getDouble(P_PAYMENT_PRICE), getString(P_PAYMENT_CURRENCY), getString(P_PAYMENT_PRODUCT_ID)));
                propertyCompressMap.putAll(compressGeneralProperties());
                break;
        }
        return propertyCompressMap;
    }

    private Map<String, Object> compressGeneralProperties() {
        Map<String, Object> propertyCompressMap = new HashMap<>();
        // The FCM token comes from PrefUtil storage, not the map, so setFcm takes effect without a
        // put.
        propertyCompressMap.put(P_FCM_KEY, getFcm());
        // Platform and SDK version are constants here rather than map reads.
        propertyCompressMap.put(P_PLATFORM, "android");
        propertyCompressMap.put(P_SDK, getString(P_SDK));
        propertyCompressMap.put(P_ANDROID_ID, getString(P_ANDROID_ID));
        propertyCompressMap.put(P_SDK_VERSION, ESdkDefine.BUILD);
        propertyCompressMap.put(P_MODEL, getString(P_MODEL));
        propertyCompressMap.put(P_BRAND, getString(P_BRAND));
        propertyCompressMap.put(P_DEVICE, getString(P_DEVICE));
        propertyCompressMap.put(P_APP_ID, getString(P_APP_ID));
        propertyCompressMap.put(P_BUNDLE_ID, getString(P_BUNDLE_ID));
        propertyCompressMap.put(P_CARRIER, getString(P_CARRIER));
        // Taken when compress runs, so two payloads built moments apart carry different
        // timestamps.
        propertyCompressMap.put(P_TIME_STAMP, System.currentTimeMillis());
        propertyCompressMap.put(P_TIME_ZONE, CommonUtil.getTimeZone());
        // Read with getInt, so os_version must be stored as an Integer; if it is absent or of
        // another type, 14 is sent.
        propertyCompressMap.put(P_OS_VERSION, getInt(P_OS_VERSION, 14));
        propertyCompressMap.put(P_COUNTRY_CODE, getString(P_COUNTRY_CODE));
        propertyCompressMap.put(P_APP_KEY, getString(P_APP_KEY));
        propertyCompressMap.put(P_CPU_ABI, getString(P_CPU_ABI));
        propertyCompressMap.put(P_PRODUCT, getString(P_PRODUCT));
        propertyCompressMap.put(P_DISPLAY, getString(P_DISPLAY));
        propertyCompressMap.put(P_OPERATOR, getString(P_OPERATOR));
        propertyCompressMap.put(P_APP_CODE, getString(P_APP_CODE));
        propertyCompressMap.put(P_LANGUAGE, getString(P_LANGUAGE));
        propertyCompressMap.put(P_CPU_ABI2, getString(P_CPU_ABI2));
        propertyCompressMap.put(P_APP_VERSION, getString(P_APP_VERSION));
        propertyCompressMap.put(P_DEVICE_TYPE, getString(P_DEVICE_TYPE));
        propertyCompressMap.put(P_FINGER_PRINT, getString(P_FINGER_PRINT));
        propertyCompressMap.put(P_INSTALL_TIME, getString(P_INSTALL_TIME));
        propertyCompressMap.put(P_ADVERTISER_ID, getString(P_ADVERTISER_ID));
        propertyCompressMap.put(P_LAST_UPDATE_TIME, getString(P_LAST_UPDATE_TIME));
        return propertyCompressMap;
    }

    public void setAppConfig(String appSetting) {
        // Stores the text as given; parsing happens on every later getAppConfig call, so invalid
        // text is only noticed there.
        PrefUtil.inject(context).save(P_APP_CONFIG, appSetting);
    }

    public ESDKAppConfig getAppConfig() {
        ESDKAppConfig appConfig;
        try {
            // Any storage or parse error is caught and turned into null, which the accessors below
            // map to an empty string, false or null.
            String json = PrefUtil.inject(context).getString(P_APP_CONFIG);
            Gson gson = new Gson();
            appConfig = gson.fromJson(json, ESDKAppConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            appConfig = null;
        }
        return appConfig;
    }

    public String getStoreUrl() {
        // Each accessor re-reads and re-parses the stored JSON, so repeated calls repeat that
        // work.
        ESDKAppConfig appConfig = getAppConfig();
        return appConfig != null ? appConfig.getStoreUrl() : "";
    }

    public String getSupportUrl() {
        ESDKAppConfig appConfig = getAppConfig();
        return appConfig != null ? appConfig.getSupportUrl() : "";
    }

    public boolean isForceUpdated() {
        ESDKAppConfig appConfig = getAppConfig();
        return appConfig != null && appConfig.isForceUpdated();
    }

    public String getForceUpdatedUrl() {
        ESDKAppConfig appConfig = getAppConfig();
        return appConfig != null ? appConfig.getForceUpdateUrl() : "";
    }

    public String getCurrentVersion() {
        ESDKAppConfig appConfig = getAppConfig();
        return appConfig != null ? appConfig.getVersion() : "";
    }

    public List<ESDKImage> getPromoteImages() {
        ESDKAppConfig appSetting = getAppConfig();
        // Returns null, not an empty list, when no config can be parsed.
        return appSetting != null ? appSetting.getPromoteImages() : null;
    }

    /**
     * Requires a stored quick play user as well as the flag being 1, so the flag alone does not
     * enable quick play.
     */
    public boolean isQuickPlay() {
        // A quick play user whose JSON failed to parse still passes the null check, because
        // getQuickPlayUser then returns an empty ESDKUser.
        return getQuickPlayUser() != null && PrefUtil.inject(context).getInt(P_KEY_QUICK_PLAY) == 1;
    }

    public String getMopubAdId() {
        ESDKAppConfig appSetting = getAppConfig();
        return appSetting != null ? appSetting.getMopubAdUnitId() : "";
    }

    public String getAppId() {
        return getString(P_APP_ID);
    }

    public String getAppKey() {
        return getString(P_APP_KEY);
    }

    public String getUserId() {
        ESDKUser user = getUser();
        // An empty string is returned when no user is stored.
        return user != null ? user.getPlayerId() : "";
    }

    public String authorization() {
        ESDKUser user = getUser();
        return user != null ? user.getAuthorization() : "";
    }

    public String getFcm() {
        return PrefUtil.inject(context).getString(P_FCM_KEY);
    }

    public void setFcm(String key) {
        PrefUtil.inject(context).save(P_FCM_KEY, key);
    }

    /**
     * Stamps the update time before saving. getUser parses the saved text back with Gson, so
     * ESDKUser.toString must produce matching JSON.
     */
    public void setUser(ESDKUser user) {
        user.setTimeUpdate(System.currentTimeMillis());
        PrefUtil.inject(context).save(P_KEY_USER_1, user.toString());
    }

    /**
     * Precondition: both users must already be stored. getUser and getQuickPlayUser can return
     * null, and setPassword dereferences both. The user is saved first, so an error while saving the
     * quick play user leaves the user already updated.
     */
    public void setPassword(String password) {
        ESDKUser user = getUser();
        user.setPassword(password);
        ESDKUser quickPlayUser = getQuickPlayUser();
        quickPlayUser.setPassword(password);

        setUser(user);
        setQuickPlayUser(quickPlayUser);
    }

    public void setQuickPlayUser(ESDKUser user) {
        // Same as setUser but under the quick play key; the passed object is changed too, since
        // its update time is set before saving.
        user.setTimeUpdate(System.currentTimeMillis());
        PrefUtil.inject(context).save(P_KEY_USER_2, user.toString());
    }

    public void setQuickPlay(int isQuickPlay) {
        // Only 1 counts as enabled in isQuickPlay; any other value, such as 0 or 2, disables it.
        PrefUtil.inject(context).save(P_KEY_QUICK_PLAY, isQuickPlay);
    }

    public void setIsUpdatedQuickPlay(int isUpdatedQuickPlay) {
        PrefUtil.inject(context).save(P_KEY_IS_UPDATE_QUICK_PLAY, isUpdatedQuickPlay);
    }

    public boolean isUpdatedQuickPlay() {
        // Like isQuickPlay, this needs both a stored quick play user and the flag equal to 1.
        return getQuickPlayUser() != null && PrefUtil.inject(context).getInt(P_KEY_IS_UPDATE_QUICK_PLAY) == 1;
    }

    public ESDKUser getUser() {
        String json = PrefUtil.inject(context).getString(P_KEY_USER_1);
        // The empty user is a fallback: Gson's result replaces it on success and is null for null
        // input, while a parse error keeps this empty object, so callers get a non-null user with
        // unset fields.
        ESDKUser user = new ESDKUser();
        try {
            Gson gson = new Gson();
            user = gson.fromJson(json, ESDKUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public ESDKUser getQuickPlayUser() {
        String json = PrefUtil.inject(context).getString(P_KEY_USER_2);
        // Same fallback as getUser: a parse error returns an empty ESDKUser, so the null checks in
        // isQuickPlay and isUpdatedQuickPlay still pass.
        ESDKUser user = new ESDKUser();
        try {
            Gson gson = new Gson();
            user = gson.fromJson(json, ESDKUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Reports 0 when no user is stored.
     */
    public int getLoginCount() {
        ESDKUser user = getUser();
        return user != null ? user.getLoginCount() : 0;
    }

    /**
     * Removes only the user. The quick play user and the quick-play flags stay, so isQuickPlay
     * can still return true after logout.
     */
    public void logout() {
        PrefUtil.inject(context).removes(P_KEY_USER_1);
    }

    /**
     * Logged in means the user has a non-empty authorization. No user counts as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(authorization());
    }

    public synchronized void flush() {
        // Map keys are used directly as storage keys, and each value is written through
        // String.valueOf, so Integer 14 is stored as "14" and Double 4.99 as "4.99". Being
        // synchronized like the put overloads, no put can change the map during this loop.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            PrefUtil.inject(context).save(key, String.valueOf(value));
        }
    }

    public void cacheItems(String json) {
        try {
            // Storage errors are caught and printed, so the caller is not told that a save failed.
            PrefUtil.inject(context).save(P_CACHE_IN_APP, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getItems() {
        // Starts as an empty string so a storage error returns "" instead of throwing.
        String items = "";
        try {
            items = PrefUtil.inject(context).getString(P_CACHE_IN_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Serialized by Gson through toString, with the snake_case field names used as JSON keys. Gson
     * skips null fields by default, so a non-payment value with login count 3 serializes as
     * {"login_count":3,"success":true,"price":0.0}.
     */
    private static class EventValue {
        private int login_count;
        /**
         * Every constructor sets this to true, and nothing in this class sets it to false.
         */
        private boolean success;
        private double price;
        private String currency;
        private String product_id;

        public EventValue() {
            this.login_count = 0;
            this.success = true;
        }

        public EventValue(int login_count) {
            this.login_count = login_count;
            this.success = true;
        }

        public EventValue(int login_count, double price, String currency, String product_id) {
            this.login_count = login_count;
            this.price = price;
            this.currency = currency;
            this.product_id = product_id;
            this.success = true;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
