package com.mellerel.bcore.platform.internal.callback;

/**
 * Answer of the platform server to an order: its status (1 is success), the answer and the order id.
 */
public interface IOrderCallback {
    void onFinish(int status, String result, String orderId);
}
