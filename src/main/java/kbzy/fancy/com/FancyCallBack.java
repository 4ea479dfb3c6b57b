package kbzy.fancy.com;

import com.Drabeto.Application.UIGlobal;

import org.json.JSONObject;

/**
 * Answers of the game's Android side to the game engine.
 */
public class FancyCallBack {

	/**
	 * A Facebook command's answer, as JSON, goes to the engine's facebookSDKCallBack.
	 */
	public static void facebookSDKCallBack(final JSONObject msg) {
		UIGlobal.sendToEngine("facebookSDKCallBack", msg.toString());
	}
}
