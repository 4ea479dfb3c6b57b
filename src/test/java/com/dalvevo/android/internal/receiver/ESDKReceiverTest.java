/*
 * Sends the install-referrer broadcast to an application where ESdk is installed. One test checks
 * that the referrer reaches the server only once, as the event recorded under number 0. The other
 * checks that the same broadcast is passed on to another receiver of the package, and that the
 * event names that receiver's class. OtherReceiver writes each referrer it gets into the static
 * forwarded list, which setUp clears before each test so no test sees another's entries.
 */
package com.dalvevo.android.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.LoginKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ESDKReceiverTest extends SdkTestCase {

    private static final String ACTION = "com.android.vending.INSTALL_REFERRER";
    /**
     * Static because OtherReceiver is created by the broadcast machinery from its class name, so
     * it has no other way to hand results back to the test.
     */
    static final List<String> forwarded = new ArrayList<>();

    /** Another receiver of the package for the referrer. */
    public static class OtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forwarded.add(intent.getStringExtra("referrer"));
        }
    }

    @Before
    public void setUp() {
        forwarded.clear();
        ESdk.install(application);
    }

    @Test
    public void referrerSendsTheInstallEventOnce() throws Exception {
        application.sendBroadcast(new Intent(ACTION).putExtra("referrer", "utm_source=ads"));
        // The install event counts as sent once isUpdateInstallEvent turns false, so the first
        // event's referrer can be checked right after.
        await(() -> !ESdkProperties.getInstance().isUpdateInstallEvent());
        assertEquals("utm_source=ads", new JSONObject(events(server, 0).get(0).get("data")).getString("referrer"));

        application.sendBroadcast(new Intent(ACTION).putExtra("referrer", "utm_source=again"));
        LoginKit.getInstance().send();
        // Waiting for an event under number 2 after LoginKit.send gives the second broadcast time
        // to be handled before the test checks that the install event was not sent again.
        await(() -> !events(server, 2).isEmpty());
        assertEquals(1, events(server, 0).size());
    }

    @Test
    public void referrerIsForwardedToTheOtherReceiversOfThePackage() throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = application.getPackageName();
        info.name = OtherReceiver.class.getName();
        ComponentName component = new ComponentName(info.packageName, info.name);
        // Registering OtherReceiver with the shadow package manager and an INSTALL_REFERRER filter
        // makes it another receiver of that action in the same package.
        shadowOf(application.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(application.getPackageManager()).addIntentFilterForReceiver(component, new IntentFilter(ACTION));

        application.sendBroadcast(new Intent(ACTION).putExtra("referrer", "utm_source=ads"));
        await(() -> !events(server, 0).isEmpty());

        assertEquals(1, forwarded.size());
        assertEquals("utm_source=ads", forwarded.get(0));
        // The newest event under number 0 is read, and its trigger_class_referer must name the
        // receiver the referrer was forwarded to.
        JSONObject data = new JSONObject(events(server, 0).get(events(server, 0).size() - 1).get("data"));
        assertEquals(OtherReceiver.class.getName(), data.getString("trigger_class_referer"));
    }
}
