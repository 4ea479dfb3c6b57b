/*
 * Drives the SDK's account screen under Robolectric. ESdk.info starts UserActivity for a stored
 * player, and each test reads the fragment in the layout_fragment container, types into it, taps
 * its buttons and waits for a dialog message or for the test server to change. setUp registers a
 * player and stores it in ESdkProperties before every test, so info opens the account page instead
 * of login. The openInfo, shown and acknowledge helpers are shared by the tests. Results are
 * checked through the successes list and whether the activity is finishing.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.payment.PaymentFragment;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends SdkTestCase {

    private ESDKUser user;

    @Before
    public void setUp() throws Exception {
        // The config is loaded first because later tests read values from it, such as the header's
        // app name and icon and the menu's payment entry.
        installAndAwaitConfig();
        user = register("dave", "pw", "undefined");
        // Storing the registered user is what makes ESdk.info open the account page; the
        // logged-out test shows the other branch.
        ESdkProperties.getInstance().setUser(user);
    }

    private UserActivity openInfo() {
        // ESdk.info only records an intent on the game activity, and Robolectric does not launch
        // it. So the helper takes that intent, checks its target and builds UserActivity from it
        // with setup, which creates, starts and resumes it.
        ESdk.info(game, "", callBack);
        // getNextStartedActivity consumes the intent, so a second openInfo in the same test sees
        // only the intent from its own info call.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static Fragment shown(UserActivity activity) {
        // Returns whatever fragment currently fills the container. After a click that replaces the
        // fragment, executePendingTransactions must run first, or the old fragment is returned.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    private static void acknowledge() {
        // In the success paths, this OK tap, not the update itself, delivers the success callback
        // and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    @Test
    public void infoFallsBackToLoginWhenLoggedOut() {
        // Once logged out, the same info call must route to LoginActivity.
        ESdk.logout();
        ESdk.info(game, "", callBack);
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountInfoShowsThePlayerAndUpdatesEmailAndPhone() throws Exception {
        final UserActivity activity = openInfo();
        final View page = shown(activity).getView();
        // The username is filled in after a load, so the test waits until it shows before checking
        // the fields.
        await(() -> "dave".equals(((TextView) page.findViewById(R.id.text_view_username)).getText().toString()));
        // A set username is locked. The still-empty email is editable; after an update the
        // reopened page shows the email locked as well.
        assertFalse(page.findViewById(R.id.text_view_username).isEnabled());
        assertEquals("", ((TextView) page.findViewById(R.id.text_view_email)).getText().toString());
        assertTrue(page.findViewById(R.id.text_view_email).isEnabled());

        type(page, R.id.text_view_email, "dave@example.com");
        type(page, R.id.text_view_phone, "0901234567");
        page.findViewById(R.id.button).performClick();
        // The success dialog appears before any callback: successes stays empty until the dialog
        // is acknowledged.
        await(() -> activity.getString(R.string.str_update_success).equals(dialogMessage()));
        assertTrue(successes.isEmpty());
        acknowledge();
        assertEquals(activity.getString(R.string.str_update_success), successes.get(0));
        assertTrue(activity.isFinishing());

        // A fresh page must show the values the server saved; the phone is awaited because the
        // page loads them asynchronously.
        final View again = shown(openInfo()).getView();
        await(() -> "0901234567".equals(((TextView) again.findViewById(R.id.text_view_phone)).getText().toString()));
        assertEquals("dave@example.com", ((TextView) again.findViewById(R.id.text_view_email)).getText().toString());
        assertFalse(again.findViewById(R.id.text_view_email).isEnabled());
    }

    @Test
    public void accountUpdateShowsTheServersRefusal() throws Exception {
        UserActivity activity = openInfo();
        // The stored user is swapped for one holding only a stale authorization after the page has
        // opened. The update is then refused, the server's message is shown, no success is
        // reported and the activity stays open.
        ESdkProperties.getInstance().setUser(new Gson().fromJson("{\"authorization\":\"stale\"}", ESDKUser.class));

        shown(activity).getView().findViewById(R.id.button).performClick();

        await(() -> "Please log in again.".equals(dialogMessage()));
        assertTrue(successes.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheServersAnswer() throws Exception {
        final UserActivity activity = openInfo();
        // Replacing the fragment is committed asynchronously, hence the executePendingTransactions
        // call before reading the new page.
        shown(activity).getView().findViewById(R.id.text_change_pass).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View page = shown(activity).getView();
        assertTrue(shown(activity) instanceof ChangePassFragment);

        // With empty fields the required-fields message appears without any wait, so this check
        // happens before any request.
        page.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.str_require), dialogMessage());
        // Each attempt keeps the earlier field values. First the old password is wrong, then only
        // the second new password is changed to cause a mismatch, then it is corrected.
        type(page, R.id.text_pass_old, "bad");
        type(page, R.id.text_pass_new_1, "pw2");
        type(page, R.id.text_pass_new_2, "pw2");
        page.findViewById(R.id.button).performClick();
        await(() -> "The old password is wrong.".equals(dialogMessage()));
        type(page, R.id.text_pass_old, "pw");
        type(page, R.id.text_pass_new_2, "pw3");
        page.findViewById(R.id.button).performClick();
        await(() -> "The new passwords do not match.".equals(dialogMessage()));
        type(page, R.id.text_pass_new_2, "pw2");
        page.findViewById(R.id.button).performClick();
        await(() -> activity.getString(R.string.str_update_success).equals(dialogMessage()));
        acknowledge();
        assertTrue(activity.isFinishing());
        // Only the final, successful attempt reports success; the refused attempts add nothing.
        assertEquals(1, successes.size());
    }

    @Test
    public void menuSwitchesPagesAndShowsPaymentPerConfig() throws Exception {
        UserActivity activity = openInfo();
        View menu = activity.findViewById(R.id.layout_fragment_footer);
        // The first menu entry starts selected, matching the account page that opens by default.
        assertTrue(menu.findViewById(R.id.view_1).isSelected());

        // Selecting an entry moves the selection to it and clears the previous one.
        menu.findViewById(R.id.view_change_password).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof ChangePassFragment);
        assertTrue(menu.findViewById(R.id.view_change_password).isSelected());
        assertFalse(menu.findViewById(R.id.view_1).isSelected());

        // view_2 opens the PaymentFragment.
        menu.findViewById(R.id.view_2).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof PaymentFragment);

        // The server's setting_05 is turned off and the config is re-sent through LoginKit. Only a
        // page opened after the app config reads false hides view_2.
        server.config.addProperty("setting_05", false);
        LoginKit.getInstance().send();
        await(() -> !ESdkProperties.getInstance().getAppConfig().isSetting05());
        menu = openInfo().findViewById(R.id.layout_fragment_footer);
        assertEquals(View.GONE, menu.findViewById(R.id.view_2).getVisibility());
    }

    @Test
    public void headerShowsTheConfigIconAndNameAndCloses() throws Exception {
        UserActivity activity = openInfo();
        View header = activity.findViewById(R.id.layout_fragment_header);
        // The name comes from the loaded config. The icon is fetched from the server, so the test
        // waits for that request path.
        assertEquals("Fancy", ((TextView) header.findViewById(R.id.text_app_name)).getText().toString());
        await(() -> server.paths.contains("/upload/image/icon.png"));

        // Tapping the header image closes the account screen.
        header.findViewById(R.id.image_view).performClick();
        assertTrue(activity.isFinishing());
    }
}
