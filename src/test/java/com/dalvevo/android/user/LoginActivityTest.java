/*
 * Drives the login screen the way a game does: ESdk.login is called with the game activity and
 * callback, the intent it starts is built into a LoginActivity, and the fragments in the screen's
 * pager are driven by typing and clicking. Results are read from the successes list the callback
 * fills, from the dialog message, from ESdkProperties and from events the test server records
 * under numbers such as 2, 3 and 4. Each test starts after installAndAwaitConfig. Tests that need
 * other settings change server.config, resend LoginKit and wait for the new app config before
 * opening the screen.
 */
package com.dalvevo.android.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.ui.base.WebViewActivity;

import com.facebook.login.FacebookAppPart;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends SdkTestCase {

    @Before
    public void setUp() throws Exception {
        installAndAwaitConfig();
    }

    /** ESdk.login as the game calls it, and the screen it opens. */
    private LoginActivity openLogin() {
        return startLogin().get();
    }

    /**
     * Returns the controller rather than the activity so a test can destroy the screen itself
     * while a server answer is still pending; setup() takes the activity through create, start and
     * resume.
     */
    private ActivityController<LoginActivity> startLogin() {
        ESdk.login(game, callBack);
        // Robolectric records activities started from the game without launching them, so the
        // intent is taken from the game's shadow and the activity is built from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /**
     * Returns the root view of the first attached fragment of the given class and fails the test
     * when none is attached; pager pages next to the current one can be attached and reachable
     * here without being shown.
     */
    private static View page(LoginActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void loginStoresTheUserSendsTheLoginEventAndAnswers() throws Exception {
        register("alice", "secret", "alice@example.com");
        LoginActivity activity = openLogin();
        View page = page(activity, LoginFragment.class);
        type(page, R.id.text_view_username, "alice");
        type(page, R.id.text_view_password, "secret");

        page.findViewById(R.id.button_login).performClick();
        // The login goes to the test server, so the test waits for the callback's success before
        // checking the stored player and the finished screen.
        await(() -> !successes.isEmpty());

        assertTrue(ESdk.isLoggedIn());
        assertEquals(ESdk.getPlayerId(), new JSONObject(successes.get(0)).getString("player_id"));
        assertTrue(activity.isFinishing());
        // The event under number 2 arrives after the success, so it is awaited separately and must
        // carry the same player id as user_id.
        await(() -> !events(server, 2).isEmpty());
        assertEquals(ESdk.getPlayerId(), events(server, 2).get(0).get("user_id"));

        // With a player already logged in, a second ESdk.login answers at once through the
        // callback, giving two successes, and starts no screen.
        ESdk.login(game, callBack);
        assertEquals(2, successes.size());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void loginErrorsShowInTheDialog() throws Exception {
        register("alice", "secret", "");
        LoginActivity activity = openLogin();
        View page = page(activity, LoginFragment.class);
        type(page, R.id.text_view_username, "alice");

        // An empty password is refused on the device: the required-field message is read right
        // after the click, without waiting on the server.
        page.findViewById(R.id.button_login).performClick();
        assertEquals(activity.getString(R.string.str_require), dialogMessage());

        Thread.sleep(1000);
        type(page, R.id.text_view_password, "wrong");
        page.findViewById(R.id.button_login).performClick();
        // The wrong password does reach the server, so the test waits for the server's refusal
        // text in the dialog and then checks that nothing was logged in.
        await(() -> "Wrong username or password.".equals(dialogMessage()));
        assertFalse(ESdk.isLoggedIn());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void registerSendsRegisterAndLoginEventsAndRefusesATakenName() throws Exception {
        LoginActivity activity = openLogin();
        // The register link turns the main pager to item 1, where RegisterFragment sits.
        page(activity, LoginFragment.class).findViewById(R.id.text_register).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager_main)).getCurrentItem());
        View page = page(activity, RegisterFragment.class);
        type(page, R.id.text_view_username, "bob");
        type(page, R.id.text_view_password, "pw1");
        type(page, R.id.text_view_email, "bob@example.com");

        page.findViewById(R.id.button_register).performClick();
        await(() -> !successes.isEmpty());
        assertEquals("bob", new JSONObject(successes.get(0)).getString("username"));
        // A registration must lead to events under both numbers 3 and 2 before the test logs out
        // and goes on.
        await(() -> !events(server, 3).isEmpty() && !events(server, 2).isEmpty());

        ESdk.logout();
        activity = openLogin();
        // A freshly opened screen already holds RegisterFragment in its pager, so the register
        // page is driven without clicking the link.
        page = page(activity, RegisterFragment.class);
        type(page, R.id.text_view_username, "bob");
        type(page, R.id.text_view_password, "pw2");
        page.findViewById(R.id.button_register).performClick();
        // The name was taken by the first registration, so the server refuses it and its message
        // shows in the dialog.
        await(() -> "This username already exists.".equals(dialogMessage()));

        // The player leaves the screen before the server answers: the new player is still logged in.
        ESdk.logout();
        ActivityController<LoginActivity> screen = startLogin();
        page = page(screen.get(), RegisterFragment.class);
        type(page, R.id.text_view_username, "dave");
        type(page, R.id.text_view_password, "pw3");
        page.findViewById(R.id.button_register).performClick();
        // Destroying the screen right after the click checks that the server's answer still
        // reaches the callback, with the new player's username, once no activity is left.
        screen.destroy();
        await(() -> successes.size() == 2);
        assertEquals("dave", new JSONObject(successes.get(1)).getString("username"));
    }

    @Test
    public void webRegisterOpensTheConfiguredPage() throws Exception {
        // setting_22 set true, followed by a LoginKit resend, makes the loaded config report
        // isWebRegisterEnable; logging out first matters because a logged-in player gets an
        // immediate answer instead of the screen.
        server.config.addProperty("setting_22", true);
        ESdk.logout();
        com.dalvevo.android.internal.kit.LoginKit.getInstance().send();
        await(() -> ESdkProperties.getInstance().getAppConfig().isWebRegisterEnable());
        LoginActivity activity = openLogin();
        View page = page(activity, RegisterFragment.class);
        // With web registration on, the register page hides its username field, and its button
        // opens WebViewActivity on the register URL from the config.
        assertEquals(View.GONE, page.findViewById(R.id.text_view_username).getVisibility());

        page.findViewById(R.id.button_register).performClick();

        // Read from the login activity's shadow, not the game's, since the register page starts
        // the web screen itself.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://register.example/", web.getStringExtra(ESdkProperties.T_URL));
    }

    @Test
    public void quickPlayMakesAGuestThenLogsItInAgainAndUpdatesIt() throws Exception {
        LoginActivity activity = openLogin();
        // Quick play with no stored guest creates one, stores it as the quick-play user and logs
        // it in, which the equal player ids confirm; events under numbers 4 and 2 follow.
        page(activity, LoginFragment.class).findViewById(R.id.button_quick_play).performClick();
        await(() -> !successes.isEmpty());
        ESDKUser guest = ESdkProperties.getInstance().getQuickPlayUser();
        assertEquals(ESdk.getPlayerId(), guest.getPlayerId());
        await(() -> !events(server, 4).isEmpty() && !events(server, 2).isEmpty());

        ESdk.logout();
        activity = openLogin();
        // A second quick play with the stored guest logs the same guest in again and turns the
        // pager to item 3, where QPUpdateInfoFragment sits.
        page(activity, LoginFragment.class).findViewById(R.id.button_quick_play).performClick();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_main);
        await(() -> pager.getCurrentItem() == 3);
        assertEquals(guest.getPlayerId(), ESdk.getPlayerId());

        View page = page(activity, QPUpdateInfoFragment.class);
        // The update form checks its fields on the device: empty fields give the required message
        // and two different new passwords give the confirm error, both read right after the click.
        page.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.str_require), dialogMessage());
        type(page, R.id.text_view_email, "guest@example.com");
        type(page, R.id.text_pass_new_1, "newpass");
        type(page, R.id.text_pass_new_2, "other");
        page.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.str_confirm_pass_error), dialogMessage());
        // Back on the update page answers with the player logged in.
        activity.onBackPressed();
        // That answer is the second success and carries the guest's player id.
        assertEquals(guest.getPlayerId(), new JSONObject(successes.get(1)).getString("player_id"));

        // The update is sent, and the player leaves the screen before the server answers.
        ESdk.logout();
        ActivityController<LoginActivity> screen = startLogin();
        page(screen.get(), LoginFragment.class).findViewById(R.id.button_quick_play).performClick();
        final ViewPager updatePager = (ViewPager) screen.get().findViewById(R.id.view_pager_main);
        await(() -> updatePager.getCurrentItem() == 3);
        page = page(screen.get(), QPUpdateInfoFragment.class);
        type(page, R.id.text_view_email, "guest@example.com");
        type(page, R.id.text_pass_new_1, "newpass");
        type(page, R.id.text_pass_new_2, "newpass");
        // The form is valid this time, so the click sends the update to the server before the
        // screen is destroyed.
        page.findViewById(R.id.button).performClick();
        screen.destroy();
        await(() -> successes.size() == 3);

        // Once the third success arrives, the stored quick-play user holds the new password and is
        // marked updated, and the destroyed screen reports finishing.
        assertEquals("newpass", ESdkProperties.getInstance().getQuickPlayUser().getPassword());
        assertTrue(ESdkProperties.getInstance().isUpdatedQuickPlay());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void forgotPasswordAcceptsAKnownEmailOnly() throws Exception {
        register("carol", "pw", "carol@example.com");
        LoginActivity activity = openLogin();
        // The forgot link opens ForgotPasswordFragment; the server refuses an email it does not
        // know with a dialog message, while a registered email ends with the screen finishing.
        page(activity, LoginFragment.class).findViewById(R.id.text_forgot).performClick();
        View page = page(activity, ForgotPasswordFragment.class);
        type(page, R.id.text_view_email, "nobody@example.com");
        page.findViewById(R.id.button).performClick();
        await(() -> "This email is not registered.".equals(dialogMessage()));

        type(page, R.id.text_view_email, "carol@example.com");
        page.findViewById(R.id.button).performClick();
        final LoginActivity screen = activity;
        await(screen::isFinishing);
    }

    @Test
    public void configDecidesWhichLoginFormsShow() throws Exception {
        // With setting_01 to setting_04 all false and the config reloaded, isFormalAuthEnable
        // turns false and the login page hides the basic form, quick play and the third-party
        // buttons.
        server.config.addProperty("setting_01", false);
        server.config.addProperty("setting_02", false);
        server.config.addProperty("setting_03", false);
        server.config.addProperty("setting_04", false);
        com.dalvevo.android.internal.kit.LoginKit.getInstance().send();
        await(() -> !ESdkProperties.getInstance().getAppConfig().isFormalAuthEnable());

        LoginActivity activity = openLogin();
        View page = page(activity, LoginFragment.class);
        assertEquals(View.GONE, page.findViewById(R.id.layout_basic_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.button_quick_play).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_3rd_login).getVisibility());
        // The version text comes from the loaded config, and the screen loads the logo from the
        // test server, whose paths list records each requested path.
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        await(() -> server.paths.contains("/upload/image/logo.png"));
    }

    @Test
    public void sliderShowsTheConfigImagesTurnsAndOpensLinks() throws Exception {
        // The slider holds the two config images with one dot each; the red dot marks the current
        // page and white ones mark the rest.
        ActivityController<LoginActivity> screen = startLogin();
        LoginActivity activity = screen.get();
        ViewPager slider = (ViewPager) activity.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.layout_inspect);
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.ic_circle_red, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_circle_white, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Running the main looper three seconds ahead turns the slider from page 0 to page 1, and
        // the red dot moves along with it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, slider.getCurrentItem());
        assertNotEquals(R.drawable.ic_circle_red, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_circle_red, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // Clicking the image of slider page 0 starts a web page on that slide's link from the
        // config.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SliderFragment && ((SliderFragment) fragment).page == 0) {
                ((SliderFragment) fragment).imageView.performClick();
            }
        }
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://news.example/welcome", web.getStringExtra(ESdkProperties.T_URL));

        // The support row opens WebViewActivity on the support URL from the config.
        activity.findViewById(R.id.layout_support).performClick();
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://support.example/", web.getStringExtra(ESdkProperties.T_URL));

        // Closed, the screen turns the slider no more.
        screen.destroy();
        // Another three seconds of looper time leave the slider on page 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, slider.getCurrentItem());
    }

    @Test
    public void facebookSignInLogsInThroughTheServer() throws Exception {
        LoginActivity activity = openLogin();
        page(activity, LoginFragment.class).findViewById(R.id.image_facebook).performClick();
        // The Facebook button starts an activity for a result; its intent is needed to hand back
        // the result that activity would return.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;

        // FacebookAppPart.signedIn builds result data holding the token; the answer's username
        // fb_1 and an event under number 3 then follow.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_OK, FacebookAppPart.signedIn(facebook, "fb-token-1"));
        await(() -> !successes.isEmpty());

        assertTrue(ESdk.isLoggedIn());
        assertEquals("fb_1", new JSONObject(successes.get(0)).getString("username"));
        await(() -> !events(server, 3).isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookCancelShowsTheFailureMessage() throws Exception {
        LoginActivity activity = openLogin();
        page(activity, LoginFragment.class).findViewById(R.id.image_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The cancelled result carries no data, and the failure message is read at once, without
        // waiting on the server.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);

        assertEquals("Vui lòng kiểm tra tài khoản facebook.", dialogMessage());
        assertFalse(ESdk.isLoggedIn());
    }

    @Test
    public void googleSignInLogsInThroughTheServer() throws Exception {
        LoginActivity activity = openLogin();
        // The Google button also starts an activity for a result, whose intent is used below to
        // hand back the account.
        page(activity, LoginFragment.class).findViewById(R.id.image_google).performClick();
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;

        // Play services' part: the signed-in account with its id token.
        Intent result = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"gg-token-1\","
                        + "\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // The account is returned as that activity's result; the test then waits for the success,
        // whose username is gg_1, and for an event under number 3.
        shadowOf(activity).receiveResult(google, Activity.RESULT_OK, result);
        await(() -> !successes.isEmpty());

        assertEquals("gg_1", new JSONObject(successes.get(0)).getString("username"));
        assertTrue(ESdk.isLoggedIn());
        await(() -> !events(server, 3).isEmpty());
    }
}
