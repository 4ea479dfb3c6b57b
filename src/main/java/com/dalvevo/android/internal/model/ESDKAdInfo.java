package com.dalvevo.android.internal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a rewarded video is available to the player.
 */
public class ESDKAdInfo {
    @SerializedName("is_available") private boolean available;

    public boolean isAvailable() {
        return available;
    }
}
