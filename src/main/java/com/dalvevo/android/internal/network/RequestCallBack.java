package com.dalvevo.android.internal.network;

/**
 * Result of one request to the SDK server: the response's data, or the reason it failed.
 */
public interface RequestCallBack<T> {
    void onSuccessful(T data);

    void onFailure(String reason);
}
