/*
 * Checks edition purchasing: attempts with no store, how server verification answers change the
 * per-edition data sent to the pages, the purchases-updated broadcast, the JSON store of edition
 * flags, the inventory's verification states and the billing helper's one-query-at-a-time rule.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;
import com.zalvitro.androidreader.billing.*;
import com.zalvitro.androidreader.billing.exceptions.*;
import com.zalvitro.androidreader.utils.*;
import java.util.*;
import static com.zalvitro.androidreader.billing.Purchase.VerificationState.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import air.com.yudu.ReaderAIR3056267.R;

public class PurchasesTest extends ReaderTestCase {
    /**
     * Lets JSON be written in Java strings with single quotes; q turns every ' into ".
     */
    static String q(String s) { return s.replace('\'', '"'); }

    static Purchase buy(long id) throws Exception {
        // Builds a billing-library purchase from its JSON and a signature, with product id
        // edition_<id>.
        return new Purchase(new com.android.billingclient.api.Purchase(q("{'productId':'edition_" + id + "','purchaseToken':'t'}"), "s"));
    }

    String msg() { return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString(); }

    void start() {
        launch();
        page.setBillingData(true, q("[{'editionId':12,'purchasable':true}]"));
        idle();
    }

    /**
     * The verification answer is URL-encoded before it reaches the bridge.
     */
    void answer(String json) { page.onPurchaseVerified(UrlCodec.encode(q(json))); idle(); }

    void sent(String data) { assertEquals("AppApi.user.setEditionPurchaseData(" + q(data) + ")", lastSideJs()); }

    @Test public void purchaseWithoutStoreFails() {
        start();
        page.purchaseEdition("12");
        // Robolectric has no store, so the purchase ends in an error dialog and nothing is added.
        assertEquals(activity.getString(R.string.error_purchase_unsuccessful), msg());
        assertTrue(activity.inventory.getPurchases().isEmpty());
    }

    @Test public void purchaseVerifiedAnswers() throws Exception {
        start();
        activity.inventory.addPurchase(buy(12));
        answer("{'editionId':12,'requestFailed':true,'errorStatus':'timeout'}");
        assertEquals(NativeStrings.get("msg.verification.timeout"), msg());
        // A failed postPurchase verification leaves edition 12 without access and unverified.
        answer("{'editionId':12,'type':'postPurchase','success':false}");
        sent("{'12':{'hasAccess':false,'purchasable':true,'purchased':false,'verified':false}}");
        answer("{'editionId':12,'type':'postPurchase','success':true,'accessKey':'k','url':'u'}");
        String data = "{'12':{'accessKey':'k','url':'u','hasAccess':true,'purchasable':true,'purchased':false,'verified':true}}";
        sent(data);
        // A successful one adds the access key and URL, and the same data also goes to the main
        // web view together with the edition id.
        assertEquals("AppApi.updatePurchaseData(" + q(data) + ",12)", lastMainJs());
        answer("{'editionId':12,'type':'postInventoryQuery','success':true}");
        // Only the postInventoryQuery success sets purchased to true.
        assertTrue(lastSideJs().endsWith(q("'hasAccess':true,'purchasable':true,'purchased':true,'verified':true}})")));
    }

    @Test public void purchasesUpdatedBroadcastQueriesInventory() throws Exception {
        start();
        activity.inventory.addPurchase(buy(12));
        activity.billingReady = true; // setup, which registers the receiver, needs a store
        new PurchaseReceiver(activity).onReceive(activity, new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // The receiver's inventory query gets nothing from the missing store, so the inventory
        // ends up empty.
        assertTrue(activity.inventory.getPurchases().isEmpty());
    }

    @Test public void storeAccessesJson() throws Exception {
        EditionPurchaseStore s = EditionPurchaseStore.fromJson(q("[{'editionId':1,'purchasable':true}]"));
        s.update(q("[{'editionId':3,'hasAccess':true}]"));
        // update replaces the stored editions, so edition 1 is gone, and flags absent from the
        // JSON are written as false.
        assertEquals(q("{'3':{'hasAccess':true,'purchasable':false,'purchased':false,'verified':false}}"), s.toJson());
    }

    @Test public void inventoryVerificationStates() throws Exception {
        Inventory inv = Inventory.createEmpty();
        Purchase a = buy(1), b = buy(2);
        inv.addPurchase(a);
        inv.addPurchase(b);
        List<String> calls = new ArrayList<>();
        inv.verifyPurchases((f, p) -> calls.add(f + p[0] + p[1]));
        // The purchases are verified in insertion order. The request for b carries edition id 2,
        // sku edition_2 and an empty order id, followed by the postInventoryQuery type.
        assertEquals(q("AppApi.purchase.verify{'editionId':2,'sku':'edition_2','purchaseToken':'t','orderId':''}'postInventoryQuery'"), calls.get(1));
        inv.setVerificationState("edition_1", VERIFIED);
        inv.setVerificationState("edition_2", FAILED);
        assertEquals(List.of(a), inv.getVerifiedPurchases());
        inv.setVerificationState("edition_2", VERIFIED);
        inv.verifyPurchase(a, "postPurchase", (f, p) -> {});
        inv.onVerificationRequestFailed();
        // Sending a for verification again and then failing the request leaves a unverified, while
        // b keeps its state.
        assertEquals(List.of(b), inv.getVerifiedPurchases());
    }

    @Test public void secondInventoryQueryWhileOneRunsThrows() throws Exception {
        BillingHelper h = new BillingHelper(RuntimeEnvironment.getApplication());
        List<Boolean> r = new ArrayList<>();
        // without a store it answers at once
        for (int i = 0; i < 2; i++) h.queryInventoryAsync(true, List.of(), (ok, m, v) -> r.add(ok), null);
        assertEquals(List.of(false, false), r);
        ReflectionHelpers.setField(h, "querying", true); // as while a query runs
        // With a query marked as running, the second call throws even though every argument is
        // null.
        assertThrows(AsyncOperationInProgressException.class, () -> h.queryInventoryAsync(true, null, null, null));
    }
}
