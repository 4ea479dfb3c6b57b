/*
 * Wraps the Play billing AIDL service for one-time products. startSetup must run first: it binds
 * the service into the shared service field, which launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync use and disposeWhenFinished clears. A purchase takes two steps: launchPurchaseFlow
 * remembers the request code and listener, then the caller's onActivityResult must pass its result
 * to handleActivityResult, which hands the Purchase out once. Query and consume each run on a new
 * thread and post their result back through a main-looper handler.
 */
package com.dalvevo.android.payment.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.dalvevo.android.util.LoggerUtil;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for one-time products: setup, the
 * purchase flow, the owned purchases and their consumption. Queries and consumption run on a
 * worker thread; every listener is called on the main thread.
 */
public class IabHelper {

    /**
     * Billing response codes used here; 0 is the only success value, and IabResult.isSuccess
     * checks for exactly it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Bundle keys and constant values of the billing service protocol; they must match what the
     * service sends and expects.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Intent action and package used to find and bind the Play Store's billing service.
     */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Passed as the API version in every call this helper makes to the service.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = IabHelper.class.getSimpleName();

    /**
     * The app's licence key from the Play Console. This helper verifies no signature with it.
     */
    private final String signatureBase64;
    /**
     * Tied to the main looper so the worker threads can run listener callbacks on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context, so the helper keeps no Activity alive; disposeWhenFinished sets it to
     * null.
     */
    private Context context;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose. While it is null,
     * launchPurchaseFlow throws and the async calls report an error result.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean debugLog = false;
    /**
     * Request code and listener of the purchase in progress; handleActivityResult matches on the
     * code and clears the listener so a result is delivered only once.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Only the application context is kept, so passing an Activity does not tie the helper to it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds to the billing service. Without one on the device, the listener gets
     * BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setting the package limits resolution of the bind intent to the Play Store's service.
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Any remote failure is turned into the error code so that the listener is
                    // still called.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // Setup counts as successful only if in-app items are supported for this package;
                // any other code is passed on unchanged.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // If no service matches or bindService refuses, the connection is dropped and the listener
        // is told at once. Otherwise the listener hears later, from onServiceConnected.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Opens the store's purchase screen for the product. Its result comes back through
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) throws Exception {
        if (service == null) {
            throw new IllegalStateException("Billing service is not set up.");
        }
        // Asks the service for a buy intent for this product; the payload comes back later as the
        // purchase's developerPayload.
        Bundle bundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
        int response = bundle.getInt(RESPONSE_CODE);
        // A refusal reaches the listener synchronously, and no request code or listener is stored.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = bundle.getParcelable(RESPONSE_BUY_INTENT);
        // Stored before the store screen opens so that handleActivityResult can recognise its
        // result.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /**
     * True when the result belongs to the purchase flow; its listener then gets the purchase, or
     * why there is none.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result that arrives after the listener was already used, is
        // left for the caller to handle.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener is called, so a repeated result with the same code is
        // ignored.
        purchaseListener = null;
        // Missing data counts as an error, while data without a code counts as OK. For example,
        // RESULT_OK with extras lacking RESPONSE_CODE goes on to parsing.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A non-OK result code with an OK response, such as RESULT_CANCELED with response 0
            // when the user backs out, is reported as USER_CANCELED. Otherwise the service's own
            // code is kept.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }
        try {
            // Purchase JSON that can't be parsed throws here and becomes the error result below.
            Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Reads the owned purchases, page by page.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Runs on its own thread because each service call is a blocking cross-process call.
        new Thread() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    String token = null;
                    // Pages are requested until the service returns no continuation token. For
                    // example, a token on the first page triggers a second call with that token,
                    // and a null or empty token ends the loop.
                    do {
                        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, token);
                        int response = owned.getInt(RESPONSE_CODE);
                        // A failed page stops paging; purchases already added stay in the
                        // inventory handed to the listener.
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            break;
                        }
                        ArrayList<String> list = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                        // A missing list throws here and becomes the error result, as does any
                        // purchase JSON that can't be parsed.
                        for (String json : list) {
                            inventory.addPurchase(new Purchase(json));
                        }
                        token = owned.getString(INAPP_CONTINUATION_TOKEN);
                    } while (token != null && !token.isEmpty());
                } catch (Exception e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
                }
                // Copied into a final local so the posted Runnable can capture it.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }.start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase token identifies what to consume; any exception maps to the
                    // error code.
                    response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                } catch (Exception e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                logDebug("Consumed " + purchase.getSku() + ": " + response);
                final IabResult result = new IabResult(response, "Consume of " + purchase.getSku());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called on the main thread with the same Purchase object that was passed
                        // in.
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }.start();
    }

    /**
     * Unbinds from the billing service.
     */
    public void disposeWhenFinished() {
        // Unbinds only if setup actually bound. Afterwards the context is null, so setup and
        // service calls no longer work on this helper.
        if (serviceConnection != null && context != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
        context = null;
    }

    /**
     * Logs only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (debugLog) {
            LoggerUtil.i(TAG, msg);
        }
    }
}
