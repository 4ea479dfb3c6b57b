/*
 * Declares the SDK's REST calls for Retrofit, which turns each method into a Call that
 * NetworkManager runs. Relative paths resolve against the API URL given to the Retrofit builder.
 * @FormUrlEncoded POSTs send their @Field values as a form body, while @Query values go into the
 * URL. Every reply is wrapped in NetworkResponse, and its type argument picks the model Gson
 * builds from the payload.
 */
package com.dalvevo.android.internal.network;

import com.dalvevo.android.internal.model.ESDKAdInfo;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKPayment;
import com.dalvevo.android.internal.model.ESDKUser;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface NetworkInterface {

    @GET("app/config")
    Call<NetworkResponse<ESDKAppConfig>> getAppConfig(@Query("id") String id);

    /**
     * Sends fcm and app_id along with the credentials, as the social logins, register and
     * quickPlay also do.
     */
    @FormUrlEncoded
    @POST("player/auth")
    Call<NetworkResponse<ESDKUser>> login(
            @Field("fcm") String fcm,
            @Field("app_id") String app_id,
            @Field("username") String user,
            @Field("password") String pwd
    );

    @FormUrlEncoded
    @POST("player/facebookauth")
    Call<NetworkResponse<ESDKUser>> facebookAuth(
            @Field("fb_access_token") String token,
            @Field("fcm") String fcm,
            @Field("app_id") String app_id
    );

    @FormUrlEncoded
    @POST("player/googleauth")
    Call<NetworkResponse<ESDKUser>> googleAuth(
            @Field("gg_access_token") String token,
            @Field("fcm") String fcm,
            @Field("app_id") String app_id
    );

    @GET
    Call<NetworkResponse<Object>> send(
            @Url String url,
            @QueryMap Map<String, Object> body);

    /**
     * Field order here is fcm, app_id, username, email, name, password. NetworkManager.register
     * takes the password before email and name and reorders them when it calls this.
     */
    @FormUrlEncoded
    @POST("player")
    Call<NetworkResponse<ESDKUser>> register(
            @Field("fcm") String fcm,
            @Field("app_id") String app_id,
            @Field("username") String user,
            @Field("email") String email,
            @Field("name") String name,
            @Field("password") String pwd
    );

    /**
     * The authorization token travels as a query parameter while the contact details go in the
     * form body; changePassword splits its values the same way.
     */
    @FormUrlEncoded
    @POST("player/edit")
    Call<NetworkResponse<Object>> update(
            @Query("authorization") String header,
            @Field("fcm") String fcm,
            @Field("email") String email,
            @Field("phone_number") String phone
    );

    @GET("payment/inapp")
    Call<NetworkResponse<List<ESDKPayment>>> getInApps(
            @Query("payload") String payload,
            @Query("authorization") String authorization
    );

    @FormUrlEncoded
    @POST("player/changepassword")
    Call<NetworkResponse<Object>> changePassword(
            @Query("authorization") String header,
            @Field("fcm") String fcm,
            @Field("old_password") String oldPassword,
            @Field("password1") String password1,
            @Field("password2") String password2
    );

    /**
     * Needs no username or password, yet the server still answers with an ESDKUser, as the other
     * login calls do.
     */
    @FormUrlEncoded
    @POST("player/quickplay")
    Call<NetworkResponse<ESDKUser>> quickPlay(
            @Field("app_id") String appId,
            @Field("fcm") String fcm
    );

    /**
     * Declared with the raw NetworkResponse type, so no payload model is bound. Unlike update and
     * changePassword, it sends authorization as a form field.
     */
    @FormUrlEncoded
    @POST("player/quickplayupdate")
    Call<NetworkResponse> quickplayUpdate(
            @Field("authorization") String authorization,
            @Field("email") String email,
            @Field("password") String pass
    );

    @GET("player/info")
    Call<NetworkResponse<ESDKUser>> getUserInfo(
            @Query("app_id") String appKey,
            @Query("authorization") String authorization
    );

    @GET("player/forgotpassword")
    Call<NetworkResponse<Object>> forgotPassword(
            @Query("app_id") String appKey,
            @Query("email") String email
    );

    /**
     * Sends the store receipt, product id and payload, with authorization in the form body rather
     * than the query.
     */
    @FormUrlEncoded
    @POST("payment/androidreceipt")
    Call<NetworkResponse<Object>> verifyReceipt(
            @Field("authorization") String authorization,
            @Field("receipt") String receipt,
            @Field("product_id") String productId,
            @Field("payload") String payload
    );

    /**
     * The only call that NetworkManager runs synchronously; the ESDKAdInfo in the reply carries
     * the availability flag.
     */
    @GET("player-ads/is_available")
    Call<NetworkResponse<ESDKAdInfo>> isVideoRewardAvailable(
            @Query("app_id") String appId,
            @Query("player_id") String playerId
    );
}
