package com.dalvevo.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ESdkTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void installHoldsKeysRunsTheKitsAndUnpacksTheFonts() {
        ESdk.install(application);

        assertEquals("YOUR_APP_ID", ESdkProperties.getInstance().getAppId());
        assertEquals("YOUR_APP_KEY", ESdkProperties.getInstance().getAppKey());
        assertEquals(5, ESdk.getInstance().kits.size());
        assertTrue(ESdk.getInstance().kits.get(1) instanceof OpenKit);
        assertEquals(application.getPackageName(), ESdkProperties.getInstance().getString(ESdkProperties.P_BUNDLE_ID));
        assertTrue(new File(application.getFilesDir(), "fonts/DejaVuSans-ExtraLight.ttf").length() > 0);
        assertFalse(ESdk.isLoggedIn());
    }

    @Test
    public void loginOpensTheLoginScreenWithItsPagesAndSliderDots() {
        ESdk.install(application);
        ESdkProperties.getInstance().setAppConfig("{\"setting_15\":[{\"image\":\"a.png\"},{\"image\":\"b.png\"}]}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        ESdk.login(game, null);

        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(4, ((android.support.v4.view.ViewPager) login.findViewById(R.id.view_pager_main)).getAdapter().getCount());
        LinearLayout dots = (LinearLayout) login.findViewById(R.id.layout_inspect);
        assertEquals(2, dots.getChildCount());
        assertNotNull(login.findViewById(R.id.text_view_username));
    }
}
