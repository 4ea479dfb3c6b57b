/*
 * Gson fills the four fields of one in-app item from the server's JSON by their serialized names.
 * getType supplies the generic list type so a whole JSON array can be parsed in one step. The icon
 * is kept as a path and becomes a full address only when read.
 */
package com.dalvevo.android.internal.model;

import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One in-app item: its store product id, price, currency and icon.
 */
public class ESDKPayment {
    @SerializedName("id") private String id;
    @SerializedName("price") private String price;
    @SerializedName("currency") private String currency;
    @SerializedName("icon") private String icon;

    /**
     * The list type, for Gson.
     */
    public static Type getType() {
        // The anonymous TypeToken subclass keeps the List<ESDKPayment> argument available at
        // runtime, which a plain List.class could not carry.
        return new TypeToken<List<ESDKPayment>>() {}.getType();
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIcon() {
        // The stored icon is a path relative to the resource base URL, joined by plain
        // concatenation on each call.
        return NetworkEndPoint.getRESOURCE_URL() + icon;
    }
}
