package com.dalvevo.android;

import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.storage.PrefUtil;

import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The SDK keeps its state in static singletons, which outlive a Robolectric test: this clears them
 * so that each test starts from a new install, and waits for answers from worker threads.
 */
public final class SdkTestSupport {

    private static final Class<?>[] SINGLETONS = {ESdk.class, ESdkProperties.class, PrefUtil.class,
            NetworkManager.class, InstallKit.class, OpenKit.class, LoginKit.class, RegisterKit.class,
            QuickPlayKit.class, PaymentKit.class};

    public static void reset() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && !field.getType().equals(String.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * A new stand-in server, with the SDK's URLs pointed at it.
     */
    public static StandInServer startServer() throws Exception {
        StandInServer server = new StandInServer(0);
        System.setProperty(NetworkEndPoint.SERVER_PROPERTY, server.url());
        return server;
    }

    /**
     * The tracking events of one type that the server got so far.
     */
    public static List<Map<String, String>> events(StandInServer server, int type) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (server.events) {
            for (Map<String, String> event : server.events) {
                if (String.valueOf(type).equals(event.get("event_type"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
