/*
 * Adapts the ESdk SDK to the BasePlugin lifecycle. It installs ESdk at application start, runs
 * ESdk login and passes the result on for platform verification, and starts an ESdk payment once
 * an order id is obtained. Results go back to the game through the CallBackListenerManager
 * singleton. mActivity is set by init or setActivity and used by login and payment, so one of
 * those must run first.
 */
package com.mellerel.foresdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.su.platform.utils.BasePlugin;
import com.elvano.su.platform.utils.BaseTools;
import com.elvano.su.platform.utils.PluginTools;

import java.util.Map;

import org.json.JSONObject;

public class PluginImpl extends BasePlugin {

	/**
	 * Created lazily under a class lock in getInstance.
	 */
	private static PluginImpl instance;
	private Activity mActivity;
	private CallBackListenerManager mCallback;
	/**
	 * Used both to look up this plugin's SDK config map and as the plugin name passed to
	 * PluginTools.getOrderId.
	 */
	private static final String JAR_NAME = "com.mellerel.foresdk.PluginImpl";
	/**
	 * 此渠道识别信息，需要从配置中读取相关信息，根据实际情况进行赋值
	 */

	private Map<String, String> mSdkConfig = SdkConfig.getInstance().getMapByName(JAR_NAME);
	private PluginImpl() {
		mCallback = CallBackListenerManager.getInstance();
	}

	public static PluginImpl getInstance() {
		synchronized (PluginImpl.class) {
			if (instance == null)
				instance = new PluginImpl();
			return instance;
		}
	}

	@Override
	public void applicationOnCreate(Context context) {
		BCoreLog.d("Esdk  applicationOnCreate ");
			// ESdk is installed with the application context, not the context passed in.
			Application application = (Application) context.getApplicationContext();
			ESdk.install(application);
			// The Firebase token is read at this point, once for ESdk and again for the log.
			ESdk.setFCMKey(FirebaseInstanceId.getInstance().getToken());
			BCoreLog.d("applicationOnCreate->token:" + FirebaseInstanceId.getInstance().getToken());
			ESdk.setDebug(true);
	}

	@Override
	public void init(Activity act) {
		mActivity = act;

		BCoreLog.d("Esdk init ");
		// Init success (1) is reported without waiting on ESdk, and the version check that follows
		// also reports at once.
		mCallback.callPlatformInitResult("", 1);
		checkVersion();
	}

	@Override
	public void checkVersion() {
		mCallback.callCheckVersionResult("", 1, 102);

	}

	@Override
	public void loginMode2(GameData data) {
		BCoreLog.d("Esdk loginMode2 ");
		ESdk.login(mActivity, new ESDKCallBack(){

			@Override
			public void onSuccess(String data) {
				BCoreLog.d("Esdk  onSuccess data:" + data);
				try {
					JSONObject msg = new JSONObject(data);
					String auth = msg.getString("authorization");
					String playerId = msg.getString("player_id");
					// Verification goes on to PluginTools with the player id and an
					// authorization/uid JSON from PluginBase. A missing field or non-JSON data
					// instead reports login code -10101 with the raw data.
					PluginTools.loginVerify(playerId, PluginBase.assembleLoginPlatformParam(auth, playerId));
				} catch (Exception e) {
					BCoreLog.e("Esdk Exception  data:" + data + ", Exception:" + e.getMessage());
					mCallback.callLoginResult(data, -10101);
				}
			}

			@Override
			public void onFailure(String error) {
				BCoreLog.d("Esdk onFailure  error:" + error);
				mCallback.callLoginResult(error, -10104);
			}
		});
	}


	@Override
	public int getLogoutType() {
		return 114;
	}

	@Override
	public void logout(GameData data) {
		// 注销，执行SDK注销后需要执行callLogoutResult回调，以便游戏来处理注销返回逻辑
		ESdk.logout();
		// The logout result is reported right after ESdk.logout returns, with status 1.
		mCallback.callLogoutResult("logout", 1, 109);
	}

	@Override
	public void pay(int amount, String productId, String productName,
                    String productDesc, String pointRate, String pointName,
                    String orderTitle, String customData, int channelId, final GameData gameData) {
		// Fetch an order id first, then start the ESdk payment with it in the payload
		PluginTools.getOrderId(JAR_NAME, amount, channelId, productId, productName, customData,
				gameData, new BaseTools.IOrderIdSuccessCallBack() {
			@Override
			public void onSuccess(String relpid, String orderId) {
				// The server id is gameData's "opSid" value, with getServerId() given as the
				// default argument.
				String serverId = gameData.getData("opSid", gameData.getServerId());
				String payload = PluginBase.getPayLoad(orderId, serverId, gameData.getAccountId());
				ESdk.payment(mActivity, payload, new ESDKCallBack() {
					@Override
					public void onSuccess(String data) {
						BCoreLog.d("Esdk info  data:" + data);
						// ESdk success data is forwarded as it is with status 1; failures report
						// -10204.
						mCallback.callPayResult(data, 1);
					}

					@Override
					public void onFailure(String error) {
						BCoreLog.d("Esdk info onFailure  error:" + error);
						mCallback.callPayResult(error, -10204);
					}
				});
			}
		});
	}

	@Override
	public void exit(GameData data) {
		// Exit is answered directly, without any ESdk call.
		mCallback.callExitGameResult("no exit", 105);
	}

	@Override
	public void setActivity(Activity act) {
		mActivity = act;

	}
}
