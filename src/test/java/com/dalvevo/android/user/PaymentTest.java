package com.dalvevo.android.user;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.dalvevo.android.payment.inapp.IabHelper;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

import store.PlayStoreBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestCase {

    private PlayStoreBilling store;

    @Before
    public void setUp() throws Exception {
        installAndAwaitConfig();
        ESdkProperties.getInstance().setUser1(register("gina", "pw", ""));
        // The Play Store's part: its billing service, found and bound as on a device.
        store = new PlayStoreBilling(application);
        ComponentName component = new ComponentName(IabHelper.VENDING_PACKAGE, "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(IabHelper.BIND_ACTION));
        shadowOf(application).setComponentNameAndServiceForBindService(component, store);
    }

    private UserActivity openPayment() {
        ESdk.payment(game, "order-1", callBack);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("open_type", -1));
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static RecyclerView items(UserActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static void awaitItems(final UserActivity activity, final int count) throws Exception {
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

    /** Taps the first item and gives the store's answer back to the activity. */
    private void buyFirstItem(UserActivity activity) throws Exception {
        awaitItems(activity, 2);
        tap(items(activity), 0);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Instrumentation.ActivityResult answer = store.answerPurchase();
        activity.onActivityResult(request.requestCode, answer.getResultCode(), answer.getResultData());
    }

    @Test
    public void itemListShowsTheCacheThenTheServersAnswer() throws Exception {
        UserActivity activity = openPayment();
        awaitItems(activity, 2);
        TextView price = (TextView) items(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.text_price);
        assertEquals("22,000 VND", price.getText().toString());

        // A stale authorization: the server refuses the list, and the cached one stays shown.
        ESdkProperties.getInstance().setUser1(new Gson().fromJson("{\"authorization\":\"stale\"}", ESDKUser.class));
        activity = openPayment();
        await(() -> "Please log in again.".equals(dialogMessage()));
        assertEquals(2, items(activity).getAdapter().getItemCount());
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        store.setPaying(true);
        UserActivity activity = openPayment();
        buyFirstItem(activity);
        await(() -> !successes.isEmpty());

        JSONObject purchase = new JSONObject(successes.get(0));
        assertEquals("gem_100", purchase.getString("productId"));
        assertEquals("order-1", purchase.getString("developerPayload"));
        assertTrue(activity.isFinishing());
        await(() -> !events(server, 5).isEmpty() && store.owned().isEmpty());
        JSONObject event = new JSONObject(new JSONObject(events(server, 5).get(0).get("data")).getString("event_value"));
        assertEquals(22000.0, event.getDouble("price"), 0);
        assertEquals("VND", event.getString("currency"));
        assertEquals("gem_100", event.getString("product_id"));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        buyFirstItem(openPayment());

        assertTrue(failures.get(0).contains("Purchase not completed"));
        assertTrue(successes.isEmpty());
        assertTrue(events(server, 5).isEmpty());
    }

    @Test
    public void refusedReceiptShowsTheErrorAndCallsNoCallback() throws Exception {
        store.setPaying(true);
        UserActivity activity = openPayment();
        awaitItems(activity, 2);
        server.items.remove(0);
        buyFirstItem(activity);

        await(() -> "Unknown product.".equals(dialogMessage()));
        assertTrue(successes.isEmpty() && failures.isEmpty());
    }

    @Test
    public void ownedPurchasesAreConsumedAtSetupAndOnTheUpdateBroadcast() throws Exception {
        store.own("gem_500", "old-order");
        openPayment();
        await(() -> store.owned().isEmpty());

        store.own("gem_500", "other-device");
        application.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> store.owned().isEmpty());
    }
}
