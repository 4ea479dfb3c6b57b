package example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.Drabeto.Application.UIGlobal;
import com.dalvevo.android.R;
import com.dalvevo.android.user.LoginActivity;
import com.dalvevo.android.user.RegisterFragment;
import com.facebook.internal.FacebookInitProvider;
import com.mellerel.foresdk.PluginImpl;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game on Robolectric, its host, against the stand-in server named by the system
 * properties esdk.server and mellerel.server (README), doing the game engine's part: the app boots
 * from the manifest, the engine's activity and layout are set, the plug-in is initialised and asked
 * to log in, and a new player registers on the login screen. Each result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    private String login;

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "kbzy.fancy.com.FacebookInitProvider");
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UIGlobal.active = game;
        UIGlobal.layout = new AbsoluteLayout(game);
        game.setContentView(UIGlobal.layout);
        CallBackListenerManager.getInstance().setCallBackListener(new CallBackListenerManager.CallBackListener() {
            @Override
            public void onResult(String call, String data, int status, int type) {
                System.out.println("result " + call + ": status " + status + (type != 0 ? ", type " + type : "") + ", " + data);
                if ("login".equals(call)) {
                    login = data;
                }
            }
        });

        PluginImpl.getInstance().init(game);
        PluginImpl.getInstance().loginMode2(new GameData(new HashMap<String, String>()));

        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("opened: " + intent.getComponent().getShortClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        screen.moveTo(1);
        View register = null;
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            register = page instanceof RegisterFragment ? page.getView() : register;
        }
        ((EditText) register.findViewById(R.id.text_view_username)).setText("player" + System.currentTimeMillis());
        ((EditText) register.findViewById(R.id.text_view_password)).setText("secret");
        register.findViewById(R.id.button_register).performClick();

        for (long end = System.currentTimeMillis() + 30000; login == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println(login == null ? "no login result" : "done");
    }
}
