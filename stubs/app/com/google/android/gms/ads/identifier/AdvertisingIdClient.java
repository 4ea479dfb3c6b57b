package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in of Google Play services' advertising id client. The served client answers only from
 * Google-signed Play services, which no machine here has; this one plays that service: one random
 * id per install, kept in the app's preferences, with ad tracking allowed.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            if (!preferences.contains("id")) {
                preferences.edit().putString("id", UUID.randomUUID().toString()).commit();
            }
        }
        return new Info(preferences.getString("id", ""), false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
