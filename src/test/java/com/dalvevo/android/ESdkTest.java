/*
 * Robolectric tests of the SDK's public calls against the test server that SdkTestCase starts.
 * Most tests install the SDK, wait with await for its background work, then check the server's
 * recorded events, the activities started, or the stored state.
 */
package com.dalvevo.android;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.internal.model.ESDKAppConfig;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.base.WebViewActivity;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.util.LoggerUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ESdkTest extends SdkTestCase {

    @Test
    public void installRunsTheKitsSendsTheOpenEventAndStoresTheConfig() throws Exception {
        installAndAwaitConfig();
        // The open event (type 1) is sent asynchronously after install, so the test waits until
        // the server has recorded one.
        await(() -> !events(server, 1).isEmpty());

        // Install leaves five kits with OpenKit at index one, and writes a non-empty font file
        // into the app's files directory.
        assertEquals(5, ESdk.getInstance().kits.size());
        assertTrue(ESdk.getInstance().kits.get(1) instanceof OpenKit);
        assertTrue(new File(application.getFilesDir(), "fonts/DejaVuSans-ExtraLight.ttf").length() > 0);
        assertFalse(ESdk.isLoggedIn());
        Map<String, String> open = events(server, 1).get(0);
        // The open event carries the app id and key, and its JSON data field holds the package
        // name and a non-empty advertiser id.
        assertEquals("YOUR_APP_ID", open.get("app_id"));
        assertEquals("YOUR_APP_KEY", open.get("app_key"));
        JSONObject data = new JSONObject(open.get("data"));
        assertEquals(application.getPackageName(), data.getString("bundle_identifier"));
        assertFalse(data.getString("advertiser_id").isEmpty());
        // These values come from the app config the server returned, which install stored; the
        // promoted images match through either path.
        assertEquals("https://support.example/", ESdk.getSupportUrl());
        assertEquals("ad-unit-1", ESdk.getMopubAdId());
        assertEquals(2, ESdk.getPromoteImages().size());
        assertTrue(ESdk.getPromoteImages().get(0).getImage().endsWith("upload/image/promo1.png"));
        ESDKAppConfig config = ESdkProperties.getInstance().getAppConfig();
        config.getPromoteImages();
        assertEquals(ESdk.getPromoteImages().get(0).getImage(), config.getPromoteImages().get(0).getImage());
    }

    @Test
    public void gettersAnswerEmptyBeforeInstall() {
        // Without an install, the getters answer null or an empty string instead of failing.
        assertNull(ESdk.getPromoteImages());
        assertEquals("", ESdk.getSupportUrl());
        assertFalse(ESdk.isLoggedIn());
    }

    @Test
    public void loginOpensTheLoginScreenWithItsPagesAndSliderDots() throws Exception {
        installAndAwaitConfig();

        // Login with a null callback still starts LoginActivity, which has four pages and two
        // slider dots.
        ESdk.login(game, null);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(4, ((android.support.v4.view.ViewPager) login.findViewById(R.id.view_pager_main)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) login.findViewById(R.id.layout_inspect)).getChildCount());
    }

    @Test
    public void forceUpdateOpensTheUpdatePageOnlyForAnotherVersion() throws Exception {
        // The app's version name (the manifest's), not the SDK's "1.0.0".
        server.config.addProperty("setting_11", "1.0");
        // setting_11 is stored as the current version; "1.0" makes forceUpdate start nothing.
        installAndAwaitConfig();
        ESdk.forceUpdate(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        server.config.addProperty("setting_11", "");
        // An empty version is also ignored. LoginKit.send fetches the config again, and the await
        // makes sure the empty value is stored before forceUpdate runs.
        LoginKit.getInstance().send();
        await(() -> ESdkProperties.getInstance().getCurrentVersion().isEmpty());
        ESdk.forceUpdate(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        // A different version, with setting_07 false, makes forceUpdate open WebViewActivity on
        // the update URL.
        server.config.addProperty("setting_11", "2.0.0");
        server.config.addProperty("setting_07", false);
        LoginKit.getInstance().send();
        await(() -> "2.0.0".equals(ESdkProperties.getInstance().getCurrentVersion()));
        ESdk.forceUpdate(game);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView webView = (WebView) page.get().findViewById(R.id.web_view);
        assertEquals("https://store.example/update", shadowOf(webView).getLastLoadedUrl());
        // The page hides its image view, and onBackPressed leaves it unfinished.
        assertEquals(View.GONE, page.get().findViewById(R.id.image_view).getVisibility());
        page.get().onBackPressed();
        assertFalse(page.get().isFinishing());
    }

    @Test
    public void smallCallsReadAndChangeTheSdkState() throws Exception {
        // Timeouts are given in seconds before install; the client that install builds holds them
        // in milliseconds, so 7 becomes 7000.
        ESdk.readTimeout(7);
        ESdk.connectTimeout(8);
        ESdk.writeTimeout(9);
        installAndAwaitConfig();
        OkHttpClient client = sdkClient();
        assertEquals(7000, client.readTimeoutMillis());
        assertEquals(8000, client.connectTimeoutMillis());
        assertEquals(9000, client.writeTimeoutMillis());

        final AtomicReference<ESDKUser> user = new AtomicReference<>();
        // quickPlay makes a player on the server, and storing it as the SDK's user makes
        // isLoggedIn true.
        NetworkManager.connect().quickPlay(new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser data) {
                ESdkProperties.getInstance().setUser(data);
                user.set(data);
            }

            @Override
            public void onFailure(String reason) {
            }
        });
        await(() -> user.get() != null);
        assertTrue(ESdk.isLoggedIn());
        assertEquals(user.get().getPlayerId(), ESdk.getPlayerId());
        assertTrue(NetworkManager.connect().isVideoRewardAvailable("YOUR_APP_ID", ESdk.getPlayerId()));
        assertFalse(NetworkManager.connect().isVideoRewardAvailable("YOUR_APP_ID", "nobody"));

        // The FCM key goes out in the data of the next login event (type 2), with the player's id
        // as user_id.
        ESdk.setFCMKey("fcm-token-1");
        ESdk.setDebug(true);
        LoginKit.getInstance().send();
        await(() -> !events(server, 2).isEmpty());
        JSONObject login = new JSONObject(events(server, 2).get(0).get("data"));
        assertEquals("fcm-token-1", login.getString("fcm"));
        assertEquals(ESdk.getPlayerId(), events(server, 2).get(0).get("user_id"));
        // With debug on, LoggerUtil writes under the tag ESdk_1.0.0.
        LoggerUtil.i("debug on");
        assertEquals("debug on", ShadowLog.getLogsForTag("ESdk_1.0.0").get(ShadowLog.getLogsForTag("ESdk_1.0.0").size() - 1).msg);

        // Logout clears the user, so getPlayerId answers an empty string.
        ESdk.logout();
        assertFalse(ESdk.isLoggedIn());
        assertEquals("", ESdk.getPlayerId());
        ESdk.setDebug(false);
    }
}
