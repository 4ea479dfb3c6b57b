/*
 * Acts as a lifecycle callback that keeps the most recently created or resumed activity. Platform
 * code such as PluginTools's order request can reach that activity without being handed one. The
 * field is cleared only when that same activity is destroyed.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the game's current activity: the framework registers it for the activities' lifecycle.
 */
public final class PlatformModule implements Application.ActivityLifecycleCallbacks {
    private static final PlatformModule instance = new PlatformModule();
    private Activity activity;

    public static PlatformModule getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Comparing by identity means destroying an older activity leaves a newer current one in
        // place. For example, after A and then B resume, destroying A keeps B.
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
