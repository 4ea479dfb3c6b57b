/*
 * Builds the JSON the ESdk plugin hands on, both login-verify parameters and the payment payload,
 * with null inputs turned into empty strings so no key is dropped.
 */
package com.mellerel.foresdk;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {

	public static JSONObject assembleLoginPlatformParam(String authToken, String userId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("authorization", authToken == null ? "" : authToken);
			obj.put("uid", userId == null ? "" : userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;

	}

	public static String getPayLoad(String gamePayload, String serverId,
			String userId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("game_payload", gamePayload == null ? "" : gamePayload);
			obj.put("server_id", serverId == null ? "" : serverId);
			obj.put("uid", userId == null ? "" : userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the JSON text; PluginImpl.pay puts its order id in game_payload.
		return obj.toString();
	}

}
