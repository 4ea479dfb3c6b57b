package com.ijiami;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in of the app-protection shell. The real one decodes the protected code at start; this
 * one decodes nothing and only notes that it ran.
 */
public class ProxyApplication {

    public void initGame(Application application) {
        Log.i("ProxyApplication", "initGame " + application.getPackageName());
    }
}
