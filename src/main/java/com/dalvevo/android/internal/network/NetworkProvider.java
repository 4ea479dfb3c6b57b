package com.dalvevo.android.internal.network;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the converter and HTTP client of NetworkManager and reports calls to a RequestCallBack.
 */
final class NetworkProvider {

    static GsonConverterFactory requireGSON() {
        return GsonConverterFactory.create();
    }

    /**
     * Timeouts, in seconds, are those of NetworkEndPoint when the client is built.
     */
    static OkHttpClient requireHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(NetworkEndPoint.DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NetworkEndPoint.DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(NetworkEndPoint.DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Reports as NetworkManager.getPayments does: an HTTP error passes response.message(), a
     * missing body null, a refusal the server's message, a transport failure its message.
     */
    static <T> void enqueue(Call<NetworkResponse<T>> call, final RequestCallBack<T> callBack) {
        call.enqueue(new Callback<NetworkResponse<T>>() {
            @Override
            public void onResponse(@NonNull Call<NetworkResponse<T>> call, @NonNull Response<NetworkResponse<T>> response) {
                if (response.isSuccessful()) {
                    NetworkResponse<T> res = response.body();
                    if (res == null)
                        callBack.onFailure(null);
                    else if (res.isSuccessful())
                        callBack.onSuccessful(res.getData());
                    else
                        callBack.onFailure(res.message());
                }
                else
                    callBack.onFailure(response.message());
            }

            @Override
            public void onFailure(@NonNull Call<NetworkResponse<T>> call, @NonNull Throwable t) {
                callBack.onFailure(t.getMessage());
            }
        });
    }
}
