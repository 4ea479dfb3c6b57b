/*
 * Boots the game as the manifest does, under Robolectric, and drives SDKfacebook through
 * pipe-separated command strings of the form cmd, name, then key and value pairs.
 * UIGlobal.sendToEngine logs each answer to the engine under the GameEngine tag, and lastAnswer
 * parses the latest one back into JSON. setUp grants the internet permission, creates the Facebook
 * init provider and gives UIGlobal a game activity and layout before any command runs. tearDown
 * resets the SDK and clears SDKfacebook's static views and dialogs, which would otherwise outlive
 * the test.
 */
package kbzy.fancy.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.Drabeto.Application.UIGlobal;
import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellerel.bcore.platform.PlatformModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

import kbzy.fancy.com.facebook.SDKfacebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game as the manifest boots it (GameApplication), with a plain activity and layout as the
 * engine's.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The plain activity the commands use, via UIGlobal.active, to start Facebook dialogs.
     */
    private Activity game;

    @Before
    public void setUp() {
        // Android grants the manifest's internet permission and creates its providers at start;
        // Robolectric leaves both to the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The provider is set up under the authority name it is given here, as Android would do
        // from the manifest.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "kbzy.fancy.com.FacebookInitProvider");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // share2 adds its button to UIGlobal.layout, so the layout must be set and shown before
        // any command.
        UIGlobal.active = game;
        UIGlobal.layout = new AbsoluteLayout(game);
        game.setContentView(UIGlobal.layout);
    }

    @After
    public void tearDown() throws Exception {
        // Static SDK state would otherwise carry over into the next test.
        SdkTestCase.reset();
        // These static fields keep a view or dialog from an earlier test. Nulling them makes, for
        // example, the next share2 add a new button instead of moving an old one.
        for (String name : new String[]{"shareDialog", "likeView", "shareButton", "alert"}) {
            Field field = SDKfacebook.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The engine's last facebookSDKCallBack, or null. */
    private static JSONObject lastAnswer() throws Exception {
        // A log message reads "facebookSDKCallBack " followed by the JSON. Cutting off that prefix
        // leaves the object; with no log entries the result is null.
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("GameEngine");
        String last = calls.isEmpty() ? null : calls.get(calls.size() - 1).msg;
        return last == null ? null : new JSONObject(last.substring("facebookSDKCallBack ".length()));
    }

    @Test
    public void appStartRunsTheShellThenThePlatformAndTheSdk() {
        // Robolectric creates the application from the manifest before the test. The
        // ProxyApplication logs show that the shell started, and the rest shows that the platform
        // and SDK started after it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertFalse(ShadowLog.getLogsForTag("ProxyApplication").isEmpty());
        assertTrue(ESdk.getInstance() != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ESdkProperties.getInstance().getFcm());
        assertSame(game, PlatformModule.getInstance().getActivity());
    }

    @Test
    public void getDeepPathAnswersThePath() throws Exception {
        // deeppath is static and tearDown does not clear it, so the test restores it at the end.
        SDKfacebook.deeppath = "/event/7";
        SDKfacebook.command("cmd|getdeeppath");
        assertEquals("deeplink", lastAnswer().getString("event"));
        assertEquals("/event/7", lastAnswer().getString("path"));
        SDKfacebook.deeppath = "";
    }

    @Test
    public void shareAnswersSuccessAndCancel() throws Exception {
        String share = "cmd|share|titleurl|https://game.example/|title|Fancy|imageurl|https://game.example/a.png|text|Play";
        SDKfacebook.command(share);
        // share opens the dialog for a result. The test builds the protocol result that Facebook
        // would return, and a post gesture answers success true.
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        Bundle posted = new Bundle();
        posted.putString("completionGesture", "post");
        // Facebook's part: the share dialog's result, handed on by the game's activity.
        SDKfacebook.onActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
        assertEquals("share", lastAnswer().getString("event"));
        assertEquals("true", lastAnswer().getString("success"));

        SDKfacebook.command(share);
        dialog = shadowOf(game).getNextStartedActivityForResult();
        // A cancel exception in the result answers success false with the message "cancelled".
        SDKfacebook.onActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        assertEquals("false", lastAnswer().getString("success"));
        assertEquals("cancelled", lastAnswer().getString("msg"));

        // Without its links the share goes on with the title and text alone.
        SDKfacebook.command("cmd|share|title|Fancy|text|Play");
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void share2AddsTheButtonOnceThenMovesAndHidesIt() {
        // Hidden before it was ever shown, or without "show": there is no button yet.
        SDKfacebook.command("cmd|share2|show|false");
        SDKfacebook.command("cmd|share2|url|https://game.example/");
        assertEquals(0, UIGlobal.layout.getChildCount());

        // The first shown call adds exactly one view, placed at the given x of 10.
        SDKfacebook.command("cmd|share2|url|https://game.example/|title|Fancy|image|https://game.example/a.png|desc|Play|x|10|y|20|w|200|h|60|show|true");
        assertEquals(1, UIGlobal.layout.getChildCount());
        View button = UIGlobal.layout.getChildAt(0);
        assertEquals(10, ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x);

        // A second call moves the same view to x 30 instead of adding another one.
        SDKfacebook.command("cmd|share2|url|https://game.example/|title|Fancy|image|https://game.example/a.png|desc|Play|x|30|y|40|w|200|h|60|show|true");
        assertEquals(1, UIGlobal.layout.getChildCount());
        assertEquals(30, ((AbsoluteLayout.LayoutParams) button.getLayoutParams()).x);
        assertEquals(View.VISIBLE, button.getVisibility());

        // show false hides the button as INVISIBLE; it stays in the layout.
        SDKfacebook.command("cmd|share2|show|false");
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void likeShowsTheDialogAndClosingReportsSuccess() throws Exception {
        // like shows an AlertDialog. Its negative button closes it, and idling the main looper
        // runs the posted callback that answers the engine.
        SDKfacebook.command("cmd|like|url|https://game.example/page");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());

        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("like", lastAnswer().getString("event"));
        assertEquals("true", lastAnswer().getString("success"));
    }

    @Test
    public void inviteShowsNothingWhenItCannot() throws Exception {
        // invite starts no activity and sends no answer to the engine.
        SDKfacebook.command("cmd|invite|applink|https://game.example/app|appimage|https://game.example/i.png");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(lastAnswer());
    }
}
