package com.elvano.su.platform.utils;

import android.app.Activity;
import android.provider.Settings;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONObject;

/**
 * Joins a plug-in to the platform server: login verification and order ids.
 */
public class PluginTools {

    private static final String TAG = PluginTools.class.getName();

    /**
     * Verifies the SDK's login with the platform server; the login result is the server's answer
     * with status 1, or its message with the server's status.
     */
    public static void loginVerify(String uid, JSONObject loginParams) {
        String token = PlatformHttp.generateToken(loginParams.toString());
        PlatformHttp.loginVerify(uid, token, new IVerifyCallback() {
            @Override
            public void onFinish(int status, String result) {
                CallBackListenerManager.getInstance().callLoginResult(result, status);
            }
        });
    }

    /**
     * Asks the platform server for an order id; on success the callback gets the product's rel_pid
     * (from customData, else the product id) and the order id, else the pay result is -10204.
     */
    public static void getOrderId(String jarName, int amount, int channelId, final String productId,
                                  String productName, final String customData, GameData gameData,
                                  final BaseTools.IOrderIdSuccessCallBack callBack) {
        String serverId = BaseTools.filterInteger(gameData, true);
        if (serverId == null) {
            return;
        }
        PlatformData.getInstance().setGameData(gameData);
        MelleRelLog.d(TAG, jarName + " asks an order id for " + productId);
        Activity activity = PlatformModule.getInstance().getActivity();
        String deviceId = activity == null ? ""
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        PlatformHttp.getOrderId(amount, gameData.getAccountId(), PlatformHandler.getInstance().getLoginSdkId(),
                serverId, channelId, deviceId, productId, productName, gameData.getData("roleId", ""),
                String.valueOf(System.currentTimeMillis() / 1000), customData, new IOrderCallback() {
                    @Override
                    public void onFinish(int status, String result, String orderId) {
                        if (status == 1) {
                            callBack.onSuccess(BaseTools.getRelPid(productId, customData), orderId);
                        } else {
                            CallBackListenerManager.getInstance().callPayResult(result, -10204);
                        }
                    }
                });
    }
}
