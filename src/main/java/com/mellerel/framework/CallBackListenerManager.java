package com.mellerel.framework;

import com.mellerel.framework.util.MelleRelLog;

/**
 * Hands every result of the platform and its plug-ins to the game's listener, and logs it.
 */
public final class CallBackListenerManager {
    private static final String TAG = "CallBackListenerManager";
    private static final CallBackListenerManager instance = new CallBackListenerManager();
    private CallBackListener listener;

    /**
     * The game's side: one call per result, naming the call it answers ("init", "checkVersion",
     * "login", "logout", "pay", "exit"), with its data, status and (for checkVersion and logout)
     * type; type is 0 for the others.
     */
    public interface CallBackListener {
        void onResult(String call, String data, int status, int type);
    }

    public static CallBackListenerManager getInstance() {
        return instance;
    }

    public void setCallBackListener(CallBackListener listener) {
        this.listener = listener;
    }

    public void callPlatformInitResult(String data, int status) {
        call("init", data, status, 0);
    }

    public void callCheckVersionResult(String data, int status, int type) {
        call("checkVersion", data, status, type);
    }

    public void callLoginResult(String data, int status) {
        call("login", data, status, 0);
    }

    public void callLogoutResult(String data, int status, int type) {
        call("logout", data, status, type);
    }

    public void callPayResult(String data, int status) {
        call("pay", data, status, 0);
    }

    public void callExitGameResult(String data, int status) {
        call("exit", data, status, 0);
    }

    private void call(String call, String data, int status, int type) {
        MelleRelLog.d(TAG, call + " result " + status + (type != 0 ? "/" + type : "") + ": " + data);
        if (listener != null) {
            listener.onResult(call, data, status, type);
        }
    }
}
