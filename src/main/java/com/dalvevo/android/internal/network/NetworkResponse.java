package com.dalvevo.android.internal.network;

import com.google.gson.annotations.SerializedName;

/**
 * Every answer of the SDK server: {"status": 1, "message": "...", "data": ...}. Status 1 is
 * success; any other status is a refusal whose message says why.
 */
public class NetworkResponse<T> {
    @SerializedName("status") private int status;
    @SerializedName("message") private String message;
    @SerializedName("data") private T data;

    public boolean isSuccessful() {
        return status == 1;
    }

    public String message() {
        return message;
    }

    public T getData() {
        return data;
    }
}
