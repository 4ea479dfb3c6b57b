package com.dalvevo.android.appflyer;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppFlyerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void conversionDataSendsTheInstallEvent() throws Exception {
        ESdk.install(RuntimeEnvironment.getApplication());
        Map<String, String> conversion = new HashMap<>();
        conversion.put("install_time", "2026-12-01 10:00:00");
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "facebook_ads");

        AppFlyer.conversionDataListener.onInstallConversionDataLoaded(conversion);

        SdkTestSupport.await(() -> !SdkTestSupport.events(server, 0).isEmpty());
        JSONObject data = new JSONObject(SdkTestSupport.events(server, 0).get(0).get("data"));
        assertEquals("2026-12-01 10:00:00", data.getString("referrer_date"));
        assertEquals("Non-organic", data.getString("install_type"));
        assertEquals("facebook_ads", data.getString("media_source"));
    }
}
