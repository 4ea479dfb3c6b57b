/*
 * Wraps the app's default SharedPreferences in one lazily created instance, with typed reads that
 * fall back to fixed defaults and writes that report whether they were queued. inject must run
 * first with a context; later calls ignore their argument and return the first instance. Writes
 * use apply, so memory is updated at once and disk is written in the background.
 */
package com.dalvevo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefUtil {

    private SharedPreferences preferences;
    /**
     * Set by the first inject call and kept for the life of the process.
     */
    private static PrefUtil mInstance = null;

    private PrefUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PrefUtil inject(Context context) {
        if (mInstance == null) {
            mInstance = new PrefUtil(context);
        }
        return mInstance;
    }

    public int getInt(String key) {
        // -1 stands for a missing key, so a stored -1 and an absent key look the same to callers.
        int res = -1;
        if (preferences.contains(key)) {
            res = preferences.getInt(key, -1);
        }
        return res;
    }

    public String getString(String key) {
        // An absent key and a null preferences object both yield the empty string.
        String res = "";
        if (preferences != null && preferences.contains(key)) {
            res = preferences.getString(key, "");
        }
        return res;
    }

    public boolean getBoolean(String key) {
        boolean res = false;
        if (preferences != null && preferences.contains(key)) {
            res = preferences.getBoolean(key, false);
        }
        return res;
    }

    public boolean save(String key, int value) {
        if (preferences == null) {
            return false;
        }

        // apply is asynchronous, so true means the change was queued, not that it reached disk.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        return true;
    }

    public boolean save(String key, boolean value) {
        if (preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return true;
    }

    public boolean save(String key, String value) {
        if (preferences == null) {
            return false;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }

    /**
     * All removals share one editor and one apply; an empty keys array still applies and returns
     * true.
     */
    public boolean removes(String... keys) {
        boolean ok = false;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
            ok = true;
        }
        return ok;
    }

}
