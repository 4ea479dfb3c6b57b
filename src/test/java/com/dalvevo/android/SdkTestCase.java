package com.dalvevo.android;

import com.dalvevo.android.internal.ESdkProperties;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.utils.ProgressBarUtil;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.foresdk.PluginImpl;
import com.mellerel.framework.data.SdkConfig;
import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.internal.kit.LoginKit;
import com.dalvevo.android.internal.kit.OpenKit;
import com.dalvevo.android.internal.kit.PaymentKit;
import com.dalvevo.android.internal.kit.QuickPlayKit;
import com.dalvevo.android.internal.kit.RegisterKit;
import com.dalvevo.android.internal.network.NetworkEndPoint;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.internal.network.NetworkManager;
import com.dalvevo.android.internal.network.RequestCallBack;
import com.dalvevo.android.internal.ui.dialog.ErrorDialog;
import com.dalvevo.android.payment.inapp.IabHelper;
import com.dalvevo.android.storage.PrefUtil;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.StandInServer;
import store.PlayStoreBilling;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the SDK's and the platform's tests, on a plain Application (the game's would install the
 * SDK before the test points it at its server). Each test starts a stand-in server with the SDK's
 * and the platform's URLs pointed at it, and gets a plain activity as the game's. The SDK keeps its
 * state in static singletons, which outlive a Robolectric test: each test clears them at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestCase {

    protected Application application;
    protected StandInServer server;
    protected Activity game;
    /** What the game's callback got. */
    protected final List<String> successes = new ArrayList<>();
    protected final List<String> failures = new ArrayList<>();
    protected final ESDKCallBack callBack = new ESDKCallBack() {
        @Override
        public void onSuccess(String data) {
            successes.add(data);
        }

        @Override
        public void onFailure(String error) {
            failures.add(error);
        }
    };

    @Before
    public void setUpSdk() throws Exception {
        server = new StandInServer(0);
        System.setProperty(NetworkEndPoint.SERVER_PROPERTY, server.url());
        System.setProperty(BCoreUrls.SERVER_PROPERTY, server.url().replaceFirst("/$", ""));
        // A worker thread of the last test may have built the SDK's client with that test's server.
        clear(NetworkManager.class);
        application = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() throws Exception {
        // The SDK's own worker threads (advertiser id, store) may still build its client, and its
        // calls may still be answered: both end, and the callbacks that they post to the main
        // looper run, while this test's server and SDK are there. A callback may start more.
        do {
            ShadowLooper.idleMainLooper();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.dalvevo.")) {
                    thread.join(20000);
                }
            }
            OkHttpClient client = sdkClient();
            if (client != null) {
                CountDownLatch idle = new CountDownLatch(1);
                client.dispatcher().setIdleCallback(idle::countDown);
                if (client.dispatcher().runningCallsCount() > 0) {
                    idle.await(20, TimeUnit.SECONDS);
                }
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        server.stop();
        reset();
    }

    /**
     * The HTTP client of the SDK's NetworkManager, or null before it is built.
     */
    protected static OkHttpClient sdkClient() throws Exception {
        Field instance = NetworkManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        if (manager == null) {
            return null;
        }
        Field service = NetworkManager.class.getDeclaredField("service");
        service.setAccessible(true);
        Object handler = Proxy.getInvocationHandler(service.get(manager));
        Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return (OkHttpClient) ((Retrofit) outer.get(handler)).callFactory();
    }

    /**
     * Installs the SDK as the game does and waits until the server's app config is stored.
     */
    protected void installAndAwaitConfig() throws Exception {
        ESdk.install(application);
        await(() -> !ESdk.getSupportUrl().isEmpty());
    }

    /**
     * A new player on the server, made through the SDK's register call.
     */
    protected static ESDKUser register(String username, String password, String email) throws Exception {
        final List<ESDKUser> done = new ArrayList<>();
        final List<String> failed = new ArrayList<>();
        NetworkManager.connect().register("YOUR_APP_ID", username, password, email, username, new RequestCallBack<ESDKUser>() {
            @Override
            public void onSuccessful(ESDKUser data) {
                done.add(data);
            }

            @Override
            public void onFailure(String reason) {
                failed.add(reason);
            }
        });
        await(() -> !done.isEmpty() || !failed.isEmpty());
        if (done.isEmpty()) {
            throw new AssertionError("register failed: " + failed.get(0));
        }
        return done.get(0);
    }

    /**
     * Types the text into the page's field.
     */
    protected static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * The message of the error dialog, when it is the dialog shown last.
     */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ErrorDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.text_message)).getText().toString() : null;
    }

    /**
     * The Play Store's part: its billing service, found and bound as on a device.
     */
    protected PlayStoreBilling playStore() {
        PlayStoreBilling store = new PlayStoreBilling(application);
        ComponentName component = new ComponentName(IabHelper.VENDING_PACKAGE, "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(IabHelper.BIND_ACTION));
        shadowOf(application).setComponentNameAndServiceForBindService(component, store);
        return store;
    }

    protected static RecyclerView items(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    protected static void awaitItems(final Activity activity, final int count) throws Exception {
        await(() -> items(activity).getAdapter().getItemCount() == count);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** A finger's tap on the item's row. */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the first item of the payment screen and gives the store's answer back to it. */
    protected static void buyFirstItem(Activity activity, PlayStoreBilling store) throws Exception {
        awaitItems(activity, 2);
        tap(items(activity), 0);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(activity).getNextStartedActivity().getAction());
        Instrumentation.ActivityResult answer = store.answerPurchase();
        shadowOf(activity).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
    }

    private static final Class<?>[] SINGLETONS = {ESdk.class, ESdkProperties.class, PrefUtil.class,
            NetworkManager.class, InstallKit.class, OpenKit.class, LoginKit.class, RegisterKit.class,
            QuickPlayKit.class, PaymentKit.class, PluginImpl.class, SdkConfig.class, ProgressBarUtil.class};

    public static void reset() throws Exception {
        PlatformModule.getInstance().onActivityDestroyed(PlatformModule.getInstance().getActivity());
        for (Class<?> type : SINGLETONS) {
            clear(type);
        }
    }

    private static void clear(Class<?> type) throws Exception {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                    && !field.getType().equals(String.class)) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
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
     * Runs the main looper until the condition holds, for at most twenty seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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
