package com.dalvevo.android;

/**
 * Answer of the SDK's screens to the game: onSuccess gets the user or purchase JSON, onFailure the
 * reason.
 */
public interface ESDKCallBack {
    void onSuccess(String data);

    void onFailure(String error);
}
