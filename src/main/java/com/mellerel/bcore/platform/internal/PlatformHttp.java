/*
 * Wraps the platform's server calls: it builds an RSA-encrypted login token, verifies a login,
 * fetches a payment order id, and lists or finishes orders. loginVerify and getOrderId post form
 * maps through BCoreHttp to URL lists from BCoreUrls. They report back through a callback with a
 * status, where 1 is the success case. getOrderList and consumeOrder instead post to the first
 * HTTPS base URL and return the reply string directly. Shared inputs come from the ConfigHandler,
 * PlatformModule and PlatformData singletons, so what is sent depends on what those hold at call
 * time.
 */
package com.mellerel.bcore.platform.internal;

import android.text.TextUtils;
import android.util.Log;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.elvano.android.framework.CryptUtils;
import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.bcore.utils.EncryptUtils;
import com.elvano.bcore.utils.ProgressBarUtil;
import com.elvano.bcore.utils.UesBase64;
import com.elvano.bcore.utils.UesUtils;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHttp {

	/**
	 * Returns Base64 of "<encrypted payload>&<osdk_conf_id>&<channel id>&<Unix seconds>". If
	 * encryption throws, it returns "" and no token is built at all.
	 */
	public static String generateToken(String payload) {
		BCoreLog.d("generateToken");
		PublicKey publicKey = UesUtils
				.getPublicKeyFromBase64String(PlatformConst.PUBLIC_KEY);
		String str = "";
		try {
			int i = 0;
			int count = 0;
			int len = payload.getBytes().length;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// RSA-encrypt the payload in blocks of at most 245 bytes
			while (len - i > 0) {
				byte[] cache;
				if (len - i > 245) {
					cache = UesUtils.encryptRSAEx(
							payload.getBytes("UTF-8"), i, 245, publicKey);
				} else {
					cache = UesUtils.encryptRSAEx(
							payload.getBytes("UTF-8"), i, len - i,
							publicKey);
				}
				// Encrypted blocks are appended in order into one byte array, which is then
				// Base64-encoded as a whole.
				out.write(cache, 0, cache.length);
				count++;
				// Offsets advance by whole blocks. For a 600-byte payload the loop encrypts bytes
				// 0-244, 245-489 and 490-599, then i becomes 735 and the loop ends.
				i = 245 * count;
			}
			byte[] encryptedKey = out.toByteArray();
			out.close();

			str = UesBase64.encode(encryptedKey);
			BCoreLog.d("encryptedKey=" + str);

		} catch (Exception e) {
			BCoreLog.w(Log.getStackTraceString(e));
			return "";
		}
		// The timestamp is whole seconds from integer division, e.g. 12345678 ms gives 12345.
		String value = str
				+ "&"
				+ ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", "")
				+ "&"
				+ AppUtils.getChannelId(PlatformModule.getInstance()
						.getActivity()) + "&"
				+ (System.currentTimeMillis() / 1000);
		String token = EncryptUtils.toBase64fromString(value);
		BCoreLog.d("token generated");
		return token;
	}

	/**
	 * Posts the user id, token and Base64 device data to the login-verify URLs. It hands callBack
	 * the status together with the raw response (status 1) or else the server msg or stack trace.
	 */
	public static void loginVerify(String uid, String token,
			final IVerifyCallback callBack) {
		BCoreLog.d("loginVerify");
		StatsInternal.getInstance().report("LoginVerify", "调用登录验证接口",
				uid + ", " + token,
				PlatformData.getInstance().getStatsData());
		BCoreLog.d("loginVerify: 打开progressBar");
		// The progress bar is shown before sending and hidden only inside onResult, after callBack
		// has run.
		ProgressBarUtil.showProgressBar(PlatformModule.getInstance()
				.getActivity());
		BCoreLog.d("loginVerify: 开始拼接http参数");
		Map<String, String> loginMap = new HashMap<String, String>();
		loginMap.put("user_id", uid);
		loginMap.put("token", token);
		loginMap.put("data",
				CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));
		BCoreLog.d("loginParam user_id=" + uid);
		String[] urls = BCoreUrls.getInstance().getLoginVerifyUrls();
		BCoreLog.d("loginVerify: 拼接完毕，开始http请求");
		new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, urls, loginMap,
				new BCoreHttp.BCoreHttpListener() {

					public void onResult(String result) {
						BCoreLog.d("loginVerify: http回调");
						int status;
						String logininfo;
						try {
							JSONObject jsonobj = new JSONObject(result);
							BCoreLog.d("loginVerify: 开始解析static msg");
							status = jsonobj.getInt("status");
							logininfo = jsonobj.getString("msg");
						} catch (Exception jsonexception) {
							logininfo = Log.getStackTraceString(jsonexception);
							BCoreLog.d("loginVerify: 登录验证失败");
							// A reply that is not JSON or lacks status or msg gets status -123,
							// and the stack trace text takes the place of the result.
							status = -123;
						}
						// on success the raw response is passed on, otherwise the message
						if (status == 1) {
							BCoreLog.d("loginVerify: 登录验证成功");
						} else {
							result = logininfo;
						}
						// A null callBack is allowed; the progress bar is still hidden afterwards.
						if (callBack != null) {
							BCoreLog.d("loginVerify: 开始调用httpcallback");
							callBack.onFinish(status, result);
						}

						BCoreLog.d("loginVerify: 关闭progressBar");
						ProgressBarUtil.hideProgressBar(PlatformModule
								.getInstance().getActivity());
					}
				});
	}

	/**
	 * Builds the order request from the caller's fields plus config and device data, and posts it
	 * to the order-id URLs. callBack gets the status, the response or failure message, and the
	 * order id, which stays "" unless status is 1.
	 */
	public static void getOrderId(float price, String uid, String paySdkId,
			String serverId, int channelId, String deviceid, String gameProductPid,
			String productName, String roleid, String time, String orderInfo,
			final IOrderCallback callBack) {
		BCoreLog.d("getOrderId");
		Map<String, String> payMap = new HashMap<String, String>();
		payMap.put("user_id", uid);
		payMap.put("osdk_conf_id",
				ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", ""));

		payMap.put("payment_sdk_id", paySdkId);
		payMap.put("server_id", serverId);
		// A channelId of 0 falls back to the app's channel id string; any other value is sent as
		// its decimal text, e.g. 7 becomes "7".
		payMap.put("channel_id",
				channelId == 0 ? AppUtils.getChannelId(PlatformModule
						.getInstance().getActivity()) : String
						.valueOf(channelId));
		// The amount is sent as float text, so a price of 6 becomes "6.0".
		payMap.put("amount", String.valueOf(price));
		payMap.put("device_id", deviceid);
		payMap.put("version", "1.0");
		payMap.put("product_id", gameProductPid);
		payMap.put("product_name", productName);
		payMap.put("game_role_id", roleid);
		payMap.put("time", time);
		payMap.put("custom_data", orderInfo);
		payMap.put("data",
				CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));
		// scheme_id is added only when configured, so an empty config value leaves the key out
		// rather than sending "".
		if (!ConfigHandler.getInstance().getConfigInfo("scheme_id", "")
				.equals("")) {
			payMap.put("scheme_id", ConfigHandler.getInstance().getConfigInfo(
					"scheme_id", ""));
		}
		BCoreLog.d("payParam=" + payMap.toString());
		String[] urls = BCoreUrls.getInstance().getOrderIDUrls();
		BCoreLog.d("getOrderId: 拼接http参数结束，开始http请求");
		new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, urls, payMap,
				new BCoreHttp.BCoreHttpListener() {
					@Override
					public void onResult(String result) {
						BCoreLog.d("getOrderId: http回调");
						String logininfo = "";
						String orderId = "";
						int status;
						try {
							JSONObject jsonobj = new JSONObject(result);
							BCoreLog.d("getOrderId: 开始解析static msg orderid");
							status = jsonobj.getInt("status");
							if (status != 1) {
								BCoreLog.d("getOrderId: 获取订单号失败");
								logininfo = jsonobj.getString("msg");
							} else {
								orderId = jsonobj.getString("orderId");
							}
						} catch (JSONException j) {
							BCoreLog.d("getOrderId: 解析崩溃获取订单号失败");
							status = -140;
							logininfo = j.getMessage();
						}

						BCoreLog.d("json result :" + result + ",status="
								+ status + ", msg=" + logininfo);
						if (callBack != null) {
							BCoreLog.d("getOrderId: http回调");
							// The raw response is passed whenever it is non-empty, even on
							// failure. The msg text is passed only when result is empty or null.
							callBack.onFinish(status,
									TextUtils.isEmpty(result) ? logininfo
											: result, orderId);
						}
					}
				});
	}

	/**
	 * Posts the current account, server and role from PlatformData's game data, plus the login SDK
	 * id, to the getOrderList_C path. It returns sendSync's reply directly, or null if no HTTPS
	 * URLs are configured.
	 */
	public static String getOrderList(String gameAppId, String gameConfigId) {
		BCoreLog.d("getOrderList");
		String[] httpsUrls = BCoreUrls.getInstance().getHttpsUrls();

		if ((httpsUrls != null) && (httpsUrls.length > 0)) {
			StringBuffer url = new StringBuffer();
			// Only the first base URL is used; later entries are never tried.
			url.append(httpsUrls[0]).append("/Api/Enquiry/getOrderList_C");

			Map<String, String> params = new HashMap<String, String>();

			GameParams gameData = PlatformData.getInstance().getGameData();

			params.put("gameId", gameAppId);
			params.put("sdkId", PlatformHandler.getInstance()
					.getLoginSdkId());
			params.put("configId", gameConfigId);
			params.put("userId", gameData.getAccountId());
			params.put("serverId", gameData.getServerId());
			params.put("roleId", gameData.getRoleId());
			params.put("time", System.currentTimeMillis() / 1000 + "");

			return new BCoreHttp().sendSync(BCoreHttp.BCoreHttpMethod.POST,
					url.toString(), params);
		}
		return null;
	}

	/**
	 * Sends the same parameters as getOrderList plus orderId, but to the finishOrder_C path. It
	 * returns null when no HTTPS URLs are configured.
	 */
	public static String consumeOrder(String gameAppId, String gameConfigId,
			String orderId) {
		BCoreLog.d("consumeOrder");
		String[] httpsUrls = BCoreUrls.getInstance().getHttpsUrls();

		if ((httpsUrls != null) && (httpsUrls.length > 0)) {
			StringBuffer url = new StringBuffer();
			url.append(httpsUrls[0]).append("/Api/Enquiry/finishOrder_C");

			Map<String, String> params = new HashMap<String, String>();

			GameParams gameData = PlatformData.getInstance().getGameData();

			params.put("gameId", gameAppId);
			params.put("sdkId", PlatformHandler.getInstance()
					.getLoginSdkId());
			params.put("configId", gameConfigId);
			params.put("userId", gameData.getAccountId());
			params.put("serverId", gameData.getServerId());
			params.put("roleId", gameData.getRoleId());

			params.put("orderId", orderId);
			params.put("time", System.currentTimeMillis() / 1000 + "");

			return new BCoreHttp().sendSync(BCoreHttp.BCoreHttpMethod.POST,
					url.toString(), params);
		}
		return null;
	}

}
