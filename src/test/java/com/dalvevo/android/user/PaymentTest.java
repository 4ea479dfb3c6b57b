/*
 * Drives the payment screen that ESdk.payment opens for a registered player, with a
 * PlayStoreBilling test store whose paying flag and owned purchases each test sets. The opened
 * UserActivity lists items from its cache and from the test server, and buyFirstItem makes a
 * purchase through the store. Results are read from the callback's success and failure lists, from
 * the dialog, from server events under number 5 and from what the store still owns.
 */
package com.dalvevo.android.user;

import android.content.Intent;
import android.widget.TextView;

import com.dalvevo.android.ESdk;
import com.dalvevo.android.R;
import com.dalvevo.android.SdkTestCase;
import com.dalvevo.android.internal.ESdkProperties;
import com.dalvevo.android.internal.model.ESDKUser;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import store.PlayStoreBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestCase {

    private PlayStoreBilling store;

    @Before
    public void setUp() throws Exception {
        installAndAwaitConfig();
        // The player returned by register becomes the SDK's current user before every test, so the
        // payment screen opens for a logged-in player.
        ESdkProperties.getInstance().setUser(register("gina", "pw", ""));
        store = playStore();
    }

    private UserActivity openPayment() {
        ESdk.payment(game, "order-1", callBack);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The started intent must carry open_type 2; -1 is returned, and fails here, when the
        // extra is missing.
        assertEquals(2, intent.getIntExtra("open_type", -1));
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    @Test
    public void itemListShowsTheCacheThenTheServersAnswer() throws Exception {
        UserActivity activity = openPayment();
        awaitItems(activity, 2);
        TextView price = (TextView) items(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.text_price);
        // The price shows its thousands grouped with a comma and the currency code after it.
        assertEquals("22,000 VND", price.getText().toString());
        await(() -> server.paths.contains("/upload/image/gem100.png"));

        // A stale authorization: the server refuses the list, and the cached one stays shown.
        ESdkProperties.getInstance().setUser(new Gson().fromJson("{\"authorization\":\"stale\"}", ESDKUser.class));
        activity = openPayment();
        await(() -> "Please log in again.".equals(dialogMessage()));
        assertEquals(2, items(activity).getAdapter().getItemCount());
    }

    @Test
    public void paidPurchaseIsVerifiedReportedAndConsumed() throws Exception {
        // setPaying(true) lets the store complete the purchase; without it, as in
        // unpaidPurchaseFails, the purchase ends with a failure instead.
        store.setPaying(true);
        UserActivity activity = openPayment();
        buyFirstItem(activity, store);
        await(() -> !successes.isEmpty());

        JSONObject purchase = new JSONObject(successes.get(0));
        assertEquals("gem_100", purchase.getString("productId"));
        // The developerPayload is the order id given to ESdk.payment, which ties the purchase back
        // to the game's order.
        assertEquals("order-1", purchase.getString("developerPayload"));
        assertTrue(activity.isFinishing());
        // After the answer, the purchase is consumed from the store and an event under number 5 is
        // recorded; its event_value is itself a JSON string, so it is parsed a second time.
        await(() -> !events(server, 5).isEmpty() && store.owned().isEmpty());
        JSONObject event = new JSONObject(new JSONObject(events(server, 5).get(0).get("data")).getString("event_value"));
        // 22000 is the shown 22,000 VND as a number, compared with zero tolerance.
        assertEquals(22000.0, event.getDouble("price"), 0);
        assertEquals("VND", event.getString("currency"));
        assertEquals("gem_100", event.getString("product_id"));
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        // Without setPaying the store leaves the purchase unpaid, so the failure is checked right
        // away, with no success and no event under number 5.
        buyFirstItem(openPayment(), store);

        assertTrue(failures.get(0).contains("Purchase not completed"));
        assertTrue(successes.isEmpty());
        assertTrue(events(server, 5).isEmpty());
    }

    @Test
    public void refusedReceiptShowsTheErrorAndCallsNoCallback() throws Exception {
        store.setPaying(true);
        UserActivity activity = openPayment();
        awaitItems(activity, 2);
        // Removing the first item on the server after the list has loaded makes the server refuse
        // the paid receipt for it as an unknown product.
        server.items.remove(0);
        buyFirstItem(activity, store);

        await(() -> "Unknown product.".equals(dialogMessage()));
        // A refused receipt shows only the dialog and calls neither callback list.
        assertTrue(successes.isEmpty() && failures.isEmpty());
    }

    @Test
    public void ownedPurchasesAreConsumedAtSetupAndOnTheUpdateBroadcast() throws Exception {
        // A purchase already owned when the screen opens is consumed during setup.
        store.own("gem_500", "old-order");
        openPayment();
        await(() -> store.owned().isEmpty());

        // A purchase owned later is consumed when the PURCHASES_UPDATED broadcast arrives.
        store.own("gem_500", "other-device");
        application.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> store.owned().isEmpty());
    }
}
