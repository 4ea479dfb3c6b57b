/*
 * Sends the registration event through a single instance bound to the first context passed to
 * install. run adds nothing. send flushes the shared properties and refreshes the app config, then
 * posts what compress returns for the REGISTER type.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.util.LoggerUtil;

/**
 * This class is designed to track sdk registration.
 */
public final class RegisterKit extends CoreKit {
    static String TAG = RegisterKit.class.getSimpleName();
    static volatile RegisterKit instance = null;

    RegisterKit(Context context) {
        this.type = CoreKitType.REGISTER;
        this.context = context;
        LoggerUtil.i(String.format("Initializing %s DONE.", TAG));
    }

    /**
     * Double-lock mode is used to get real-time object.
     * @param context Android context
     * @return instance
     */
    public static RegisterKit install(Context context) {
        if (instance == null) {
            synchronized (RegisterKit.class) {
                if (instance == null) {
                    // Later install calls return this instance and ignore their context.
                    instance = new RegisterKit(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until install has run.
     */
    public static RegisterKit getInstance() {
        return instance;
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    public void run() {
    }

    @Override
    public void send() {
        super.send();
        // The outcome is only logged through requestCallBack.
        NetworkManager.connect().send(getAppId(), getAppKey(), getUserId(), type, compress(), requestCallBack);
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
