/*
 * Exercises PluginImpl, the framework plug-in that carries the game's init, login, pay, logout and
 * exit calls to ESdk and the platform server. Every answer to the game arrives through the
 * CallBackListenerManager listener set in setUp and is kept in results. lastResult finds the
 * latest answer for a call name. startAndLogIn mirrors the framework's start order before storing
 * a registered player. The pay tests go through the payment screen the plug-in opens and the
 * test's PlayStoreBilling, then check the orders the test server recorded.
 */
package com.mellerel.foresdk;

import android.app.Activity;
import android.content.Intent;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.user.UserActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.PlatformHttp;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import com.mellerel.openapi.MelleRelApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import store.PlayStoreBilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PluginImplTest extends SdkTestCase {

    /** Each result the game got: call, status, type and data. */
    private final List<String[]> results = new ArrayList<>();
    private PluginImpl plugin;

    @Before
    public void setUp() {
        // Each answer is stored as {call, status, type, data}; the asserts below read index 1 for
        // status, 2 for type and 3 for data.
        CallBackListenerManager.getInstance().setCallBackListener(new CallBackListenerManager.CallBackListener() {
            @Override
            public void onResult(String call, String data, int status, int type) {
                results.add(new String[]{call, String.valueOf(status), String.valueOf(type), data});
            }
        });
        plugin = PluginImpl.getInstance();
    }

    private String[] lastResult(String call) {
        // The search runs backwards so the newest answer wins. It returns null when the call never
        // answered, which the await conditions rely on.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i)[0].equals(call)) {
                return results.get(i);
            }
        }
        return null;
    }

    /** The plug-in started as the framework does, with a player logged in to the SDK. */
    private ESDKUser startAndLogIn() throws Exception {
        // applicationOnCreate runs before init, the order the framework uses. Only then is a
        // player registered and stored as logged in.
        plugin.applicationOnCreate(application);
        plugin.init(game);
        ESDKUser user = register("ivan", "pw", "");
        ESdkProperties.getInstance().setUser(user);
        return user;
    }

    private static GameData gameData(String accountId, String serverId) {
        // Only accountId and serverId vary between tests; roleId is fixed.
        Map<String, String> data = new HashMap<>();
        data.put("accountId", accountId);
        data.put("serverId", serverId);
        data.put("roleId", "r7");
        return new GameData(data);
    }

    @Test
    @Config(application = MelleRelApplication.class)
    public void appStartLoadsThePluginNamedInTheConfig() {
        // With MelleRelApplication as the app, the plug-in is loaded at start from the config. The
        // test checks that ESdk exists, the FCM token was copied, the plug-in's config entry names
        // ESdk and the game activity reached PlatformModule.
        assertNotNull(ESdk.getInstance());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ESdkProperties.getInstance().getFcm());
        assertEquals("ESdk", SdkConfig.getInstance().getMapByName(PluginImpl.class.getName()).get("sdk"));
        assertSame(game, PlatformModule.getInstance().getActivity());
    }

    @Test
    public void initReportsInitAndVersionCheck() {
        plugin.init(game);
        // init answers status 1, and the version check answers with type 102.
        assertEquals("1", lastResult("init")[1]);
        assertEquals("102", lastResult("checkVersion")[2]);
    }

    @Test
    public void loginIsVerifiedByThePlatformServer() throws Exception {
        ESDKUser user = startAndLogIn();
        // The login is verified by the server asynchronously, so the test waits for the login
        // answer.
        plugin.loginMode2(gameData("", ""));
        await(() -> lastResult("login") != null);

        assertEquals("1", lastResult("login")[1]);
        // The answer's data is JSON whose data.user_id must equal the stored player's id.
        assertEquals(user.getPlayerId(), new JSONObject(lastResult("login")[3]).getJSONObject("data").getString("user_id"));
    }

    @Test
    public void loginFailuresReportTheirCodes() throws Exception {
        plugin.applicationOnCreate(application);
        plugin.init(game);
        // With no stored user, login opens LoginActivity. The test then calls ESdk.mCallBack
        // directly: a failure answers -10104, and a success carrying only a username answers
        // -10101.
        plugin.loginMode2(gameData("", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        ESdk.mCallBack.onFailure("closed");
        assertEquals("-10104", lastResult("login")[1]);
        ESdk.mCallBack.onSuccess("{\"username\":\"x\"}");
        assertEquals("-10101", lastResult("login")[1]);

        String judy = register("judy", "pw", "").getPlayerId();
        // The user has a real player id but an old authorization, so the server's verification
        // fails.
        ESdkProperties.getInstance().setUser(new Gson().fromJson(
                "{\"authorization\":\"old\",\"player_id\":\"" + judy + "\"}", ESDKUser.class));
        plugin.loginMode2(gameData("", ""));
        // The wait ends once the status differs from the previous -10101; the failed verification
        // answers 0 with its message as data.
        await(() -> !"-10101".equals(lastResult("login")[1]));
        assertEquals("0", lastResult("login")[1]);
        assertEquals("Login verification failed.", lastResult("login")[3]);
    }

    /** The game's pay call, then a tap on the first item of the payment screen that it opens. */
    private void payAndBuy(ESDKUser user, PlayStoreBilling store) throws Exception {
        // The serverId abcd1001 becomes 1001 once its four-character prefix is dropped, and the
        // extra JSON carries rel_pid p1.
        plugin.pay(100, "gem_100", "Gems", "", "", "", "", "{\"rel_pid\":\"p1\"}", 0, gameData(user.getPlayerId(), "abcd1001"));
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // payment intent.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent payment = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), payment.getComponent().getClassName());
        buyFirstItem(Robolectric.buildActivity(UserActivity.class, payment).setup().get(), store);
        await(() -> lastResult("pay") != null);
    }

    @Test
    public void payGetsAnOrderAndPaysItThroughTheStore() throws Exception {
        ESDKUser user = startAndLogIn();
        PlayStoreBilling store = playStore();
        // With the store set to pay, the answer's data is the purchase. Its developerPayload links
        // the server order id and the player id.
        store.setPaying(true);
        payAndBuy(user, store);

        assertEquals("1", lastResult("pay")[1]);
        JSONObject purchase = new JSONObject(lastResult("pay")[3]);
        assertEquals("gem_100", purchase.getString("productId"));
        JSONObject payload = new JSONObject(purchase.getString("developerPayload"));
        assertEquals(server.orders.get(0).get("orderId").getAsString(), payload.getString("game_payload"));
        // The order the server recorded holds the serverId 1001 stripped from abcd1001.
        assertEquals("1001", server.orders.get(0).get("serverId").getAsString());
        assertEquals(user.getPlayerId(), payload.getString("uid"));

        // The first purchase is awaited until it is consumed. results is cleared so lastResult
        // sees only the second round, which the store refuses with -10204.
        await(() -> store.owned().isEmpty());
        results.clear();
        store.setPaying(false);
        payAndBuy(user, store);
        assertEquals("-10204", lastResult("pay")[1]);
    }

    @Test
    public void payWithABadServerOrUnknownUserReportsFailure() throws Exception {
        startAndLogIn();
        // A bad serverId is rejected at once, with no await and no request.
        plugin.pay(100, "gem_100", "Gems", "", "", "", "", "", 0, gameData("1", "ab"));
        assertEquals("-10204", lastResult("pay")[1]);
        assertEquals("serverId is invalid:ab", lastResult("pay")[3]);

        results.clear();
        // An unknown account is refused by the server asynchronously, and no order is recorded.
        plugin.pay(100, "gem_100", "Gems", "", "", "", "", "", 0, gameData("nobody", "1"));
        await(() -> lastResult("pay") != null);
        assertEquals("-10204", lastResult("pay")[1]);
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void logoutExitAndActivity() throws Exception {
        startAndLogIn();
        // Logging out clears ESdk's login and answers type 109. Exit answers status 105, and the
        // logout type reads 114.
        plugin.logout(gameData("", ""));
        assertFalse(ESdk.isLoggedIn());
        assertEquals("109", lastResult("logout")[2]);
        plugin.exit(gameData("", ""));
        assertEquals("105", lastResult("exit")[1]);
        assertEquals(114, plugin.getLogoutType());

        // With the activity set to null, login starts nothing. Once an activity is set again,
        // login opens LoginActivity.
        plugin.setActivity(null);
        plugin.loginMode2(gameData("", ""));
        assertNull(shadowOf(game).getNextStartedActivity());
        plugin.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        plugin.loginMode2(gameData("", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderListAndConsumeGoToTheFirstHttpsUrl() throws Exception {
        ESDKUser user = startAndLogIn();
        // Opening the payment screen is enough for the server to hold an open order; nothing is
        // bought.
        plugin.pay(100, "gem_100", "Gems", "", "", "", "", "", 0, gameData(user.getPlayerId(), "7"));
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        String orderId = server.orders.get(0).get("orderId").getAsString();

        // The first consume answers status 1 and empties the open list. A second consume of the
        // same order answers 0.
        JSONArray open = new JSONObject(PlatformHttp.getOrderList("g1", "1001")).getJSONArray("data");
        assertEquals(orderId, open.getJSONObject(0).getString("orderId"));
        assertEquals(1, new JSONObject(PlatformHttp.consumeOrder("g1", "1001", orderId)).getInt("status"));
        assertEquals(0, new JSONObject(PlatformHttp.getOrderList("g1", "1001")).getJSONArray("data").length());
        assertEquals(0, new JSONObject(PlatformHttp.consumeOrder("g1", "1001", orderId)).getInt("status"));

        // Without https_urls in the bcore config the order list request cannot be made and returns
        // null.
        SdkConfig.getInstance().getMapByName("bcore").remove("https_urls");
        assertNull(PlatformHttp.getOrderList("g1", "1001"));
    }
}
