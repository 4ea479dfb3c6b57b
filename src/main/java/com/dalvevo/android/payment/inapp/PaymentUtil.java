/*
 * Helpers around IabHelper billing. One builds a query listener that consumes every purchase in
 * the returned inventory, and another starts an asynchronous consume. The third checks a purchase
 * receipt with the server and passes the result to a CallBack.
 */
package com.dalvevo.android.payment.inapp;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.util.LoggerUtil;

import java.util.List;

public final class PaymentUtil {

    static final String TAG = PaymentUtil.class.getSimpleName();

    public static IabHelper.QueryInventoryFinishedListener addQueryInventoryFinishedListener(final IabHelper iabHelper){
        return new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    // A failed query is only logged and the loop below still runs; any exception,
                    // for example from a null inventory, is caught and printed.
                    if (result.isFailure()) {
                        LoggerUtil.e(TAG, "Failed to query inventory: " + result);
                    }

                    List<Purchase> list = inventory.getAllPurchases();
                    for (Purchase p : list) {
                        consumeAsync(iabHelper, p);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    public static void consumeAsync(IabHelper iabHelper, Purchase purchase){
        try {
            // Errors thrown while starting the consume are logged by message and not rethrown, so
            // one failing purchase does not stop the loop in the query listener.
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                }
            });
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
    }

    public static void verifyPayment(final Purchase purchase, final CallBack.RequestWith<String, String> callBack) {
        // Sends the purchase's original JSON, SKU and developer payload to the server.
        NetworkManager.connect().verifyReceipt(purchase.getOriginalJson(),
                purchase.getSku(),
                purchase.getDeveloperPayload(),
                new RequestCallBack<Object>() {
            @Override
            public void onSuccessful(Object data) {
                if(callBack != null)
                    callBack.successful(purchase.getOriginalJson());
            }

            @Override
            public void onFailure(String error) {
                LoggerUtil.e(TAG, error);
                if(callBack != null) {
                    callBack.failure(error);
                }
            }
        });
    }
}
