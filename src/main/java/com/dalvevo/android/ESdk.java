/*
 * Sets up the SDK once per process and offers static entry points for login, register, payment,
 * user info and forced updates. An install method builds the single instance. Its constructor
 * stores the application context, installs properties with the app id and key, starts AppsFlyer,
 * then installs and runs each core kit. The stored context acts as an "installed" flag: the
 * guarded getters return null, false or an empty string and log an error until it is set. The UI
 * entry points keep the caller's callback in the shared static mCallBack. They start
 * LoginActivity, UserActivity or WebViewActivity, with an "open_type" extra choosing the panel.
 */
package com.dalvevo.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.dalvevo.android.appflyer.AppFlyer;
import com.dalvevo.android.internal.ESdkDefine;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.CoreKit;
import com.dalvevo.android.internal.kit.CoreKitType;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.model.ESDKImage;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.storage.CompressUtil;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.user.UserActivity;
import com.dalvevo.android.util.CommonUtil;
import com.dalvevo.android.util.LoggerUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Core class of ESDK. This singleton class acts as a Core provider.
 */
public final class ESdk {

	private static final String TAG = ESdk.class.getSimpleName();

	/**
	 * Joins the class name and SDK version with an underscore, giving "ESdk_1.0.0", and is handed
	 * to LoggerUtil whenever debug logging is toggled.
	 */
	private static final String LOG_TAG = String.format("%s_%s", TAG,
			getSdkVersion());

	/**
	 * Volatile so that double-checked locking in the install methods makes the fully built
	 * instance visible to other threads.
	 */
	private static volatile ESdk instance = null;
	/**
	 * Set only by the constructors; the guarded getters treat null as "not installed yet".
	 */
	private static Context mContext = null;
	/**
	 * Holds the callback of the latest login, register, payment or info call that reached its
	 * assignment, so only one pending flow's callback is kept at a time.
	 */
	public static ESDKCallBack mCallBack = null;

	HashMap<Integer, CoreKit> kits = null;

	/**
	 * Every exception during setup is caught and logged by message, so construction never throws
	 * and the instance is still stored, but the steps after the failing one are skipped.
	 */
	private ESdk(Application application) {
		try {
			LoggerUtil.i("Starting install ESDK ...");
			mContext = application.getApplicationContext();

			ESdkProperties.install(mContext, "YOUR_APP_ID", "YOUR_APP_KEY");

			AppFlyer.install(application, "YOUR_APPSFLYER_DEV_KEY");

			installKits();
			unPackFonts();

			LoggerUtil.i(TAG, " install successfully.");
		} catch (Exception e) {
			LoggerUtil.e(e.getMessage());
		}
	}

	/**
	 * Runs the same context, properties, AppsFlyer and kit steps as the default constructor, with
	 * caller-supplied credentials; an empty AppsFlyer key is replaced inside AppFlyer.install.
	 */
	private ESdk(Application application, String appId, String appKey, String appFlyerKey) {
		try {
			LoggerUtil.i("Starting install ESDK ...");
			mContext = application.getApplicationContext();

			ESdkProperties.install(mContext, appId, appKey);

			AppFlyer.install(application, appFlyerKey);

			installKits();

			LoggerUtil.i(TAG, " install successfully.");
		} catch (Exception e) {
			LoggerUtil.e(e.getMessage());
		}
	}

	/**
	 * Extension Note: This method, install, shouldn't be called to perform a
	 * refresh of this singleton class
	 */
	public static void install(Application application) {
		// The unlocked test avoids taking the lock once installed, and the second test inside the
		// lock stops two racing threads from both constructing; once an instance exists, later
		// calls do nothing.
		if (instance == null) {
			synchronized (ESdk.class) {
				if (instance == null) {
					instance = new ESdk(application);
				}
			}
		}
	}

	/**
	 * Installs the SDK with the default app id, app key and AppsFlyer key,
	 * same as {@link #install(Application)}.
	 */
	public static void initializeWithDefaults(Application application) {
		// Whichever of the three install methods runs first decides the credentials, and the other
		// two then do nothing.
		if (instance == null) {
			synchronized (ESdk.class) {
				if (instance == null) {
					instance = new ESdk(application);
				}
			}
		}
	}

	/**
	 * Extension Note: This method, install, shouldn't be called to perform a
	 * refresh of this singleton class
	 */
	public static void install(Application application, String
			appId, String appKey, String appFlyerKey) {
		// These arguments are ignored if any install already ran, so custom credentials must be
		// supplied before a default install.
		if (instance == null) {
			synchronized (ESdk.class) {
				if (instance == null) {
					instance = new ESdk(application, appId, appKey, appFlyerKey);
				}
			}
		}
	}

	/**
	 * Returns the instance of the singleton.
	 * 
	 * @return The singleton instance.
	 */
	public synchronized static ESdk getInstance() {
		// Null until one of the install methods has run.
		return instance;
	}

	/**
	 * Installs and runs all the core kits of ESDK, in insertion order.
	 */
	private void installKits() {
		// A LinkedHashMap keeps insertion order, so kits run from OPEN to PAYMENT. All kits are
		// installed before any of them runs.
		if (kits == null) {
			kits = new LinkedHashMap<Integer, CoreKit>();
		}

		LoggerUtil.i(String.format("Installing %s: (v%s) ...", TAG,
				getSdkVersion()));

		// Each kit is keyed by its CoreKitType, so putting the same type again would replace the
		// earlier kit in place without changing the run order.
		kits.put(CoreKitType.OPEN, OpenKit.install(mContext));
		kits.put(CoreKitType.LOGIN, LoginKit.install(mContext));
		kits.put(CoreKitType.REGISTER, RegisterKit.install(mContext));
		kits.put(CoreKitType.QUICK_PLAY, QuickPlayKit.install(mContext));
		kits.put(CoreKitType.PAYMENT, PaymentKit.install(mContext));

		if (kits != null) {
			LoggerUtil.i(String.format("Running %s: (v%s) ...", TAG,
					getSdkVersion()));

			for (Map.Entry<Integer, CoreKit> entry : kits.entrySet()) {
				// An exception from a kit's run propagates to the constructor's catch, stopping
				// the remaining kits and, in the default constructor, font unpacking.
				entry.getValue().run();
			}
		}
	}

	public static void readTimeout(long timeout) {
		// Forwarded unchanged to NetworkManager; unlike the guarded getters, the timeout setters
		// do not check that install has run.
		NetworkManager.readTimeout(timeout);
	}

	public static void connectTimeout(long timeout) {
		NetworkManager.connectTimeout(timeout);
	}

	public static void writeTimeout(long timeout) {
		NetworkManager.writeTimeout(timeout);
	}

	public static String getPlayerId() {
		ESDKUser user = ESdkProperties.getInstance().getUser();
		// An empty string, not null, is returned when no user is stored.
		if (user != null) {
			return user.getPlayerId();
		} else {
			return "";
		}
	}

	public static List<ESDKImage> getPromoteImages() {
		List<ESDKImage> images = null;
		// Before install this returns null rather than a list, so callers must check for null.
		if (mContext != null) {
			images = ESdkProperties.getInstance().getPromoteImages();
		} else {
			LoggerUtil
					.e("The SDK has not been initialized, make sure to install SDK first.");
		}
		return images;
	}

	private static String getAppId() {
		String appId = null;
		if (mContext != null) {
            appId = ESdkProperties.getInstance().getAppId();
		} else {
            LoggerUtil
                    .e("The SDK has not been initialized, make sure to install SDK first.");
        }
		return appId;
	}

    private static String getAppKey() {
        String appKey = null;
        if (mContext != null) {
            appKey = ESdkProperties.getInstance().getAppKey();
        } else {
            LoggerUtil
                    .e("The SDK has not been initialized, make sure to install SDK first.");
        }
        return appKey;
    }

	public static String getMopubAdId() {
		String mopubAdId = null;
		if (mContext != null) {
			// Null before install.
			mopubAdId = ESdkProperties.getInstance().getMopubAdId();
		} else {
			LoggerUtil
					.e("The SDK has not been initialized, make sure to install SDK first.");
		}
		return mopubAdId;
	}

	public static String getSdkVersion() {
		return "1.0.0";
	}

	public static void setDebug(boolean isDebug) {
		// Toggles both the SDK's own logger, tagged with LOG_TAG, and the AppsFlyer debug log.
		LoggerUtil.setDebug(isDebug, LOG_TAG);
		AppsFlyerLib.getInstance().setDebugLog(isDebug);
	}

	private static String getForceUpdatedUrl() {
		String str;
		// Returns an empty string rather than null before install, unlike getPromoteImages and
		// getMopubAdId; forceUpdate passes the result as the page URL.
		if (mContext == null) {
			LoggerUtil
					.e("The SDK has not been initialized, make sure to install SDK first.");
			str = "";
		} else {
			str = ESdkProperties.getInstance().getForceUpdatedUrl();
		}

		return str;
	}

    private static String getStoreUrl() {
        String str;
        if (mContext == null) {
            LoggerUtil
                    .e("The SDK has not been initialized, make sure to install SDK first.");
            str = "";
        } else {
            str = ESdkProperties.getInstance().getStoreUrl();
        }
        return str;
    }

    public static String getSupportUrl() {
        String str;
        // Same fallback as the other URL getters: an empty string when not installed.
        if (mContext == null) {
            LoggerUtil.e("The SDK has not been initialized, make sure to install SDK first.");
            str = "";
        } else {
            str = ESdkProperties.getInstance().getSupportUrl();
        }

        return str;
    }

	private static boolean isForceUpdated() {
		boolean value = false;
		// False before install; forceUpdate sends this value under T_IS_CLOSED.
		if (mContext != null) {
			value = ESdkProperties.getInstance().isForceUpdated();
		} else {
			LoggerUtil
					.e("The SDK has not been initialized, make sure to install SDK first.");
		}
		return value;
	}

	/*----------------------------------------------------------------------------
	 *--
	 *-------------              CORE APIS                      ------------------
	 *--
	 *----------------------------------------------------------------------------
	 * 
	 */

    // ** logout
	public static void logout() {
		// Not guarded by the context check, unlike isLoggedIn.
		ESdkProperties.getInstance().logout();
	}

    // ** is logged in
	public static boolean isLoggedIn() {
		boolean value = false;
		// Reports false before install, so login and register then open their panels and payment
		// and info fall back to login.
		if (mContext != null) {
			value = ESdkProperties.getInstance().isLoggedIn();
		} else {
			LoggerUtil
					.e("The SDK has not been initialized, make sure to install SDK first.");
		}
		return value;
	}

    // ** set FCM KEY
	public static void setFCMKey(String key) {
		ESdkProperties.getInstance().setFcm(key);
	}

    // ** open login panel
    /** Open Login Panel. */
    public static void login(Activity activity, ESDKCallBack callBack) {
        // A null activity makes the whole call do nothing and leaves mCallBack unchanged. When
        // already logged in, the callback gets the stored user's string form at once and no screen
        // opens; otherwise LoginActivity opens with open_type 0.
        if (activity != null) {
            mCallBack = callBack;

            if (isLoggedIn()) {
                ESDKUser user = ESdkProperties.getInstance().getUser();
                callBack.onSuccess(user.toString());
            }
            else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("open_type", 0);
                activity.startActivity(intent);
            }
        }
    }

    // ** open register panel
    /** Open Register Panel. */
    public static void register(Activity activity, ESDKCallBack callBack) {
        // Same flow as login, except that LoginActivity receives open_type 1.
        if (activity != null) {
            mCallBack = callBack;

            if (isLoggedIn()) {
                ESDKUser user = ESdkProperties.getInstance().getUser();
                callBack.onSuccess(user.toString());
            }
            else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("open_type", 1);
                activity.startActivity(intent);
            }
        }
    }

    // ** open payment panel
    /** Open Payment Panel. */
    public static void payment(Activity activity, String payload, ESDKCallBack callBack) {
        if (activity != null) {

            // When not logged in, this call goes to login, so the callback receives the login
            // result and neither the payment panel nor the payload is opened or forwarded by this
            // call.
            if (isLoggedIn()) {
                Intent intent = new Intent(activity, UserActivity.class);
                intent.putExtra("open_type", 2);
                intent.putExtra(ESdkDefine.PAYMENT_PAYLOAD, payload);
                // Set only in this branch; the other branch sets mCallBack through login.
                mCallBack = callBack;
                activity.startActivity(intent);
            }
            else {
                login(activity, callBack);
            }
        }
    }

    // ** open user info
    /** Open User Info Panel. */
    public static void info(Activity activity, String payload, ESDKCallBack callBack) {
        if (activity != null) {

            // Opens UserActivity with open_type 0, against 2 for payment, and still passes the
            // payload under the PAYMENT_PAYLOAD key.
            if (isLoggedIn()) {
                Intent intent = new Intent(activity, UserActivity.class);
                intent.putExtra("open_type", 0);
                intent.putExtra(ESdkDefine.PAYMENT_PAYLOAD, payload);
                mCallBack = callBack;
                activity.startActivity(intent);

            }
            else {
                login(activity, callBack);
            }
        }
    }

    /**
     * force update game app
     *
     * @param activity activity
     */
    public static void forceUpdate(Activity activity) {
        if (activity != null) {
            String newest = ESdkProperties.getInstance().getCurrentVersion();
            String current = CommonUtil.getAppVersionName(activity);
            // Any difference from the app's version name triggers the screen, not only a newer
            // version. An empty or missing server version skips it.
            if (!TextUtils.isEmpty(newest) && !newest.equals(current)) {
                // With server version "1.2" and app version "1.3", the screen still opens, because
                // only equality is tested; it loads the force-update URL and gets the forced flag.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(ESdkProperties.T_IS_CLOSED, isForceUpdated());
                intent.putExtra(ESdkProperties.T_URL, getForceUpdatedUrl());
                activity.startActivity(intent);
            }
        }
    }

    private void unPackFonts() {
        // Runs last in the default constructor, so a failure in any earlier setup step skips
        // extracting the "sdk-fonts.zip" asset.
        CompressUtil.ZIP.extractFromAsset(mContext, "sdk-fonts.zip");

    }
}
