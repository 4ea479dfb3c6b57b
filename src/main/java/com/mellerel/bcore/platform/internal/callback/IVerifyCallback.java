package com.mellerel.bcore.platform.internal.callback;

/**
 * Answer of the platform server's login verification: its status (1 is success) and the answer.
 */
public interface IVerifyCallback {
    void onFinish(int status, String result);
}
