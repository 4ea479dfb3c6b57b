package store;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the Play Store's in-app billing service (version 3), in the app's process: it sells
 * one-time products and keeps each bought one as owned until it is consumed. Its purchase screen
 * answers unpaid (cancelled) unless a test's own call sets it to pay.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<>();
    private boolean paying = false;
    private String pendingSku;
    private String pendingPayload;

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** The purchases owned and not consumed, as JSON. */
    public synchronized ArrayList<String> owned() {
        return new ArrayList<>(owned.values());
    }

    /** Records a purchase as owned, as one bought earlier and never consumed. */
    public synchronized String own(String sku, String payload) {
        String token = UUID.randomUUID().toString();
        try {
            owned.put(token, new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return owned.get(token);
    }

    /** What the purchase screen of the last buy intent gives back: the purchase when paying, else cancelled. */
    public synchronized Instrumentation.ActivityResult answerPurchase() {
        Intent data = new Intent();
        if (!paying || pendingSku == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", own(pendingSku, pendingPayload));
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        pendingSku = null;
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions get 3 here, while the real service answers 0 for subs where the device
        // supports them.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        for (String purchase : owned.values()) {
            if (sku.equals(productId(purchase))) {
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }
        }
        // Any SKU is sold; the real service answers 4 for a product not set up for the app.
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : owned.values()) {
            skus.add(productId(purchase));
            // Signatures stay empty and type and continuationToken are ignored, whereas the real
            // service signs each purchase with the app's key.
            signatures.add("");
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    private static String productId(String purchase) {
        try {
            return new JSONObject(purchase).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
