/*
 * Sends one payment event for each setPaymentSuccess call. The single instance from install holds
 * the first context. run collects nothing, so the payload is the payment fields plus whatever
 * ESdkProperties already holds, compressed for the PAYMENT type.
 */
package com.dalvevo.android.internal.kit;

import android.content.Context;

import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.util.LoggerUtil;

/**
 * This class is designed to track sdk payment events.
 */
public class PaymentKit extends CoreKit {
    static String TAG = PaymentKit.class.getSimpleName();
    static volatile PaymentKit instance = null;

    PaymentKit(Context context) {
        this.type = CoreKitType.PAYMENT;
        this.context = context;
        LoggerUtil.i(String.format("Initializing %s DONE.", TAG));
    }

    /**
     * Double-lock mode is used to get real-time object.
     * @param context Android context
     * @return instance
     */
    public static PaymentKit install(Context context) {
        if (instance == null) {
            synchronized (OpenKit.class) {
                if (instance == null) {
                    // Later install calls return this instance and ignore their context.
                    instance = new PaymentKit(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until install has run.
     */
    public static PaymentKit getInstance() {
        return instance;
    }

    @Override
    public void flush() {
        super.flush();
    }

    @Override
    public void run() {
    }

    public void setPaymentSuccess(long paymentSuccessTime, String paymentReceipt,
                                  String paymentProductId, String paymentPrice,
                                  String paymentCurrency) {
        put("payment_receipt", paymentReceipt);
        put("payment_product_id", paymentProductId);
        // The price string is parsed here, so "4.99" is stored as the double 4.99. A null or
        // non-numeric value throws before send, after receipt and product id are already stored.
        put("payment_price", Double.valueOf(paymentPrice).doubleValue());
        put("payment_currency", paymentCurrency);
        // Stored as a decimal string, for example 42 becomes "42".
        put("payment_success_time", Long.toString(paymentSuccessTime));
        send();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void send() {
        super.send();
        // The outcome is only logged through requestCallBack.
        NetworkManager.connect().send(getAppId(), getAppKey(), getUserId(), type, compress(), requestCallBack);
    }
}
