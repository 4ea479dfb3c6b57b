/*
 * Starts AppsFlyer tracking and reports purchases to it. install runs the InstallKit, then starts
 * AppsFlyer with the dev key and the shared conversion listener and begins tracking. When install
 * conversion data arrives, the listener passes its install time, status and media source to
 * InstallKit. pushInApp sends one purchase event.
 */
package com.dalvevo.android.appflyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.util.LoggerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around the AppsFlyer SDK.
 */
public final class AppFlyer {

	private static String TAG = AppFlyer.class.getSimpleName();

	static AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> data) {
			LoggerUtil.e(TAG, data.toString());
			// Map.get returns null for any key missing from the conversion data, so
			// setReferrerDate may receive null values.
			InstallKit.getInstance().
					setReferrerDate(data.get("install_time"),data.get("af_status"),data.get("media_source"));
		}

		@Override
		public void onInstallConversionFailure(String s) {
			LoggerUtil.e(TAG, "onInstallConversionFailure: " + s);

		}

		@Override
		public void onAppOpenAttribution(Map<String, String> data) {
			LoggerUtil.e(TAG, "onAppOpenAttribution: " + data.toString());
		}

		@Override
		public void onAttributionFailure(String s) {
			LoggerUtil.e(TAG, "onAttributionFailure: " + s);
		}

	};

	public static void install(Application application, String key) {
		LoggerUtil.i("Starting install ...", TAG);
		// A null or empty key falls back to the built-in key.
		if (TextUtils.isEmpty(key)) {
			key = "YOUR_APPSFLYER_DEV_KEY";
		}
		// Runs before AppsFlyer starts, so InstallKit is set up before the listener can call it.
		InstallKit.install(application).run();

		AppsFlyerLib.getInstance()
				.init(key, conversionDataListener, application);
		AppsFlyerLib.getInstance().startTracking(application);
		LoggerUtil.i(TAG, " install successfully.");
	}

	public static void pushInApp(Context context, String key, String value, String unit) {
		try {
			// For key "gem_pack", value "4.99" and unit "USD", this sends revenue "4.99", content
			// id "gem_pack" and currency "USD". Any exception is printed and swallowed, so a
			// tracking failure never reaches the caller.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", value);
			eventValue.put("af_content_id", key);
			eventValue.put("af_currency", unit);

			AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
