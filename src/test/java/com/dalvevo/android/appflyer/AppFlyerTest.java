/*
 * Checks that install conversion data given to AppFlyer's static listener reaches the server:
 * after ESdk.install the test calls onInstallConversionDataLoaded directly with a three-entry map.
 * It then waits for the first event recorded under number 0, whose data JSON must carry
 * install_time as referrer_date and af_status as install_type.
 */
package com.dalvevo.android.appflyer;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestCase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;


import static org.junit.Assert.assertEquals;

public class AppFlyerTest extends SdkTestCase {

    @Test
    public void conversionDataSendsTheInstallEvent() throws Exception {
        ESdk.install(application);
        Map<String, String> conversion = new HashMap<>();
        conversion.put("install_time", "2026-12-01 10:00:00");
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "facebook_ads");

        AppFlyer.conversionDataListener.onInstallConversionDataLoaded(conversion);

        await(() -> !events(server, 0).isEmpty());
        JSONObject data = new JSONObject(events(server, 0).get(0).get("data"));
        assertEquals("2026-12-01 10:00:00", data.getString("referrer_date"));
        assertEquals("Non-organic", data.getString("install_type"));
        assertEquals("facebook_ads", data.getString("media_source"));
    }
}
