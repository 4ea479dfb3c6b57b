/*
 * Gives the SDK one shared entry point to its server. connect() lazily builds a single
 * Retrofit-backed NetworkInterface, and each public method fills in values such as app id, fcm and
 * authorization from the ESdkProperties singleton before queuing the call. Most methods hand the
 * Call to NetworkProvider.enqueue along with the caller's RequestCallBack. getPayments and
 * quickPlayUpdate handle replies themselves so they can update cached state in ESdkProperties, and
 * isVideoRewardAvailable blocks until it has its answer.
 */
package com.dalvevo.android.internal.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvevo.android.internal.CallBack;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKAdInfo;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.util.LoggerUtil;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class NetworkManager {
    /**
     * volatile so that the double-checked locking in connect() never hands another thread a partly
     * built instance.
     */
    private static volatile NetworkManager mInstance = null;
    private NetworkInterface service = null;

    private NetworkManager() {
        // The base URL is read once here, so the esdk.server property must be set before the first
        // connect(). Later changes do not move this service, though the tracking URL passed to
        // send is still read on each call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkEndPoint.getAPI_URL())
                .addConverterFactory(NetworkProvider.requireGSON())
                .client(NetworkProvider.requireHttpClient())
                .build();

        if (service == null) {
            service = retrofit.create(NetworkInterface.class);
        }
    }

    public static NetworkManager connect() {
        // The first check skips locking once the instance exists. The second, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new NetworkManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only writes the shared static field in NetworkEndPoint; the method itself does nothing to
     * the Retrofit client that connect() has already built.
     */
    public static void readTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_READ_TIMEOUT = timeout;
    }

    public static void connectTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_CONNECT_TIMEOUT = timeout;
    }

    public static void writeTimeout(long timeout) {
        NetworkEndPoint.DEFAULT_WRITE_TIMEOUT = timeout;
    }

    public void send(String app_id, String app_key, String user_id, int type, Map<String, Object> data, final RequestCallBack<Object> callBack) {
        LoggerUtil.i(String.format("ESdkProperties %s: %s", String.valueOf(type), data));

        // Builds the query parameters for the tracking GET, with the int type sent as event_type.
        Map<String, Object> body = new HashMap<>();
        body.put("app_id", app_id);
        body.put("app_key", app_key);
        body.put("event_type", type);
        body.put("user_id", user_id);

        // data becomes one JSON string under "data". For example, type 3 with a map of level=5
        // sends event_type=3 and data={"level":5}, which Retrofit URL-encodes.
        String json = new Gson().toJson(data);
        body.put("data", json);

        // The tracking URL is absolute and read on each call, so it follows the esdk.server
        // property even after connect().
        NetworkProvider.enqueue(service.send(NetworkEndPoint.getTRACKING_URL(), body), callBack);
    }

    public void getAppConfig(String id, final RequestCallBack<ESDKAppConfig> callBack) {
        NetworkProvider.enqueue(service.getAppConfig(id), callBack);
    }

    public void login(String app_id, String user, String pwd, final RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.login(ESdkProperties.getInstance().getFcm(), app_id, user, pwd), callBack);
    }

    public void facebook(String token, final RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.facebookAuth(token,
                ESdkProperties.getInstance().getFcm(), ESdkProperties.getInstance().getAppId()), callBack);
    }

    public void google(String token, final RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.googleAuth(token,
                ESdkProperties.getInstance().getFcm(), ESdkProperties.getInstance().getAppId()), callBack);
    }

    public void register(String app_id, String user, String pwd, String email, String name, final RequestCallBack<ESDKUser> callBack) {
        NetworkProvider.enqueue(service.register(ESdkProperties.getInstance().getFcm(), app_id, user, email, name, pwd), callBack);
    }

    public void getPayments(final String payload, final CallBack.RequestWith<List<ESDKPayment>, String> callBack) {
        // getItems returns the JSON that cacheItems wrote after an earlier successful fetch.
        String dataJson = ESdkProperties.getInstance().getItems();

        // Serve cached items first, then refresh from the server
        if (!TextUtils.isEmpty(dataJson))
            try {
                // The cached list is delivered first, so when the fetch below succeeds,
                // callBack.successful runs twice: once with cached data, then with fresh data. A
                // cache that fails to parse is printed and skipped.
                final Type tok = ESDKPayment.getType();
                final List<ESDKPayment> data = new Gson().fromJson(dataJson, tok);

                callBack.successful(data);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        // Fetched even after a cache hit, so both the caller and the cache get the server's
        // current list.
        final Call<NetworkResponse<List<ESDKPayment>>> call = service.getInApps(payload, ESdkProperties.getInstance().authorization());

        call.enqueue(new Callback<NetworkResponse<List<ESDKPayment>>>() {
            @Override
            public void onResponse(@NonNull Call<NetworkResponse<List<ESDKPayment>>> call, @NonNull Response<NetworkResponse<List<ESDKPayment>>> response) {
                // There are three failure paths. An HTTP error passes the HTTP status message, an
                // empty body passes null, and a server-side failure passes NetworkResponse's
                // message.
                if (response.isSuccessful()) {
                    NetworkResponse<List<ESDKPayment>> res = response.body();

                    if (res != null) {
                        if (res.isSuccessful())
                            try {
                                // The cache is written before the callback, so the next call's
                                // first delivery is this list. An exception from either step is
                                // only printed.
                                ESdkProperties.getInstance()
                                        .cacheItems(new Gson().toJson(res.getData(), ESDKPayment.getType()));

                                callBack.successful(res.getData());
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        else
                            callBack.failure(res.message());
                    }
                    else
                        callBack.failure(null);
                }
                else
                    callBack.failure(response.message());
            }

            @Override
            public void onFailure(@NonNull Call<NetworkResponse<List<ESDKPayment>>> call, @NonNull Throwable t) {
                // Logs the call and its request, then passes the throwable's message, which may be
                // null, to the caller.
                LoggerUtil.e(call.toString());
                LoggerUtil.e(call.request().toString());
                callBack.failure(t.getMessage());
            }
        });
    }

    public void getUserInfo(final RequestCallBack<ESDKUser> callBack) {

        // Reads the app id and token from ESdkProperties at call time, so whatever session is
        // stored then is used.
        NetworkProvider.enqueue(service.getUserInfo(
                ESdkProperties.getInstance().getAppId(),
                ESdkProperties.getInstance().authorization()
        ), callBack);
    }

    public void quickPlay(RequestCallBack<ESDKUser> callBack) {

        NetworkProvider.enqueue(service.quickPlay(
                ESdkProperties.getInstance().getAppId(),
                ESdkProperties.getInstance().getFcm()
        ), callBack);
    }

    public void updatePlayerInfo(String email, String phone, RequestCallBack<Object> callBack) {

        NetworkProvider.enqueue(service.update(
                ESdkProperties.getInstance().authorization(),
                ESdkProperties.getInstance().getFcm(),
                email,
                phone
        ), callBack);
    }

    public void changePassword(String oldPassword, String newPassword1, String newPassword2, RequestCallBack<Object> callBack) {

        NetworkProvider.enqueue(service.changePassword(
                ESdkProperties.getInstance().authorization(),
                ESdkProperties.getInstance().getFcm(),
                oldPassword,
                newPassword1,
                newPassword2
        ), callBack);
    }

    /**
     * On success it marks quick play as updated (1), stores the new password with setPassword, and
     * returns getUser(). Unlike the other methods, it reports through onSuccessful/onFailure.
     */
    public void quickPlayUpdate(String email, String password, final RequestCallBack<ESDKUser> callBack) {
        // Handled here rather than by NetworkProvider.enqueue. The reply body is only checked for
        // success, and the caller then receives the user stored in ESdkProperties.
        Call<NetworkResponse> call = service.quickplayUpdate(
                ESdkProperties.getInstance().authorization(),
                email,
                password
        );
        call.enqueue(new Callback<NetworkResponse>() {
            @Override
            public void onResponse(@NonNull Call<NetworkResponse> call, @NonNull Response<NetworkResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        NetworkResponse res = response.body();
                        if (res != null) {
                            if (res.isSuccessful()) {
                                // State is saved before the callback, so the user passed on
                                // already reflects the update. The password stored is the one
                                // sent, not one returned by the server.
                                ESdkProperties.getInstance().setIsUpdatedQuickPlay(1);
                                ESdkProperties.getInstance().setPassword(password);
                                callBack.onSuccessful(ESdkProperties.getInstance().getUser());
                            }
                            else {
                                callBack.onFailure(res.message());
                            }
                        }
                        else {
                            callBack.onFailure(null);
                        }
                    }
                    else {
                        callBack.onFailure(response.message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<NetworkResponse> call, @NonNull Throwable t) {
                // A transport failure resets the flag to 0, whereas the HTTP and server-side
                // failures above leave it unchanged.
                ESdkProperties.getInstance().setIsUpdatedQuickPlay(0);
                callBack.onFailure(t.getMessage());
            }
        });
    }

    public void forgotPassword(String email, RequestCallBack<Object> callBack) {

        NetworkProvider.enqueue(service.forgotPassword(
                ESdkProperties.getInstance().getAppId(),
                email
        ), callBack);
    }

    public void verifyReceipt(String receipt, String productId, String payload, RequestCallBack<Object> callBack) {
        NetworkProvider.enqueue(service.verifyReceipt(
                ESdkProperties.getInstance().authorization(),
                receipt,
                productId,
                payload
        ), callBack);
    }

    public boolean isVideoRewardAvailable(String app_id, String player_id) {
        // Runs synchronously with execute(), blocking the calling thread until the reply arrives.
        // Android rejects network calls on the main thread, so this must be called from a worker
        // thread.
        Call<NetworkResponse<ESDKAdInfo>> call = service.isVideoRewardAvailable(app_id, player_id);
        try {
            NetworkResponse<ESDKAdInfo> response = call.execute().body();
            // A null body gives false. A null data payload throws inside the try and also ends in
            // false, as does any network error.
            if( response != null )
                return response.getData().isAvailable();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
