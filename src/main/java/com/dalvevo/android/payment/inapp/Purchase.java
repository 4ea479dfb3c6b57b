/*
 * Parses one purchase JSON string from the billing service, once, in the constructor, and keeps
 * the raw text beside the three fields read from it. A missing key gives an empty string through
 * optString; text that is not a JSON object throws JSONException.
 */
package com.dalvevo.android.payment.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and what is read from it.
 */
public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
