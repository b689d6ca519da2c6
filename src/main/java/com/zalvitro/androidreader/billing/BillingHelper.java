/*
 * Wraps the Play Billing client for one-time INAPP products. startSetup connects;
 * launchPurchaseFlow looks up one SKU and opens the purchase screen; queryInventoryAsync collects
 * owned purchases into an Inventory. Every update reaches onPurchasesUpdated, which either
 * finishes the pending purchase flow or, when no flow is pending, adds purchases to the last
 * queried inventory. Purchased items of the queried SKUs are acknowledged as they are collected,
 * and dispose ends the connection.
 */
package com.zalvitro.androidreader.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.zalvitro.androidreader.billing.exceptions.AsyncOperationInProgressException;
import com.zalvitro.androidreader.billing.listeners.*;
import com.zalvitro.androidreader.utils.Logger;

import java.util.Collections;
import java.util.List;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;

public class BillingHelper implements PurchasesUpdatedListener {
    private final BillingClient client;
    private PurchaseListener purchaseListener; // set while a purchase flow runs
    /**
     * This is set by the last successful query. Updates that arrive outside a purchase flow are
     * only reported once it exists.
     */
    private InventoryListener inventoryListener;
    private Inventory inventory;
    /**
     * These are the SKUs of the last successful query. addPurchased keeps a purchase only if its
     * first SKU is in this list.
     */
    private List<String> skus;
    /**
     * This blocks a second query until the first answers, and the callback clears it whatever the
     * result.
     */
    private boolean querying;

    public BillingHelper(Context context) {
        // enablePendingPurchases lets purchases paid for later come through in the PENDING state.
        client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
    }

    public void startSetup(SetupListener listener) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only the OK response counts as success, and the debug message is passed on
                // either way.
                listener.onSetupFinished(result.getResponseCode() == OK, result.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only logged; nothing here reconnects.
                Logger.info("BillingHelper", "Billing service disconnected");
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(SkuType.INAPP)
                .setSkusList(Collections.singletonList(sku)).build(), (result, details) -> {
            // An error, a null list or an empty list ends the flow at once with an error dialog.
            // The listener is not stored, so onPurchasesUpdated will not call it.
            if (result.getResponseCode() != OK || details == null || details.isEmpty()) {
                listener.onPurchaseFinished(false, "No product " + sku + ": " + result.getDebugMessage(), true, null);
                return;
            }
            purchaseListener = listener; // the outcome, failures too, comes to onPurchasesUpdated
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        PurchaseListener listener = purchaseListener;
        // The listener is cleared before dispatch, so each flow's listener is called at most once
        // and later updates take the inventory path.
        purchaseListener = null;
        boolean ok = result.getResponseCode() == OK && purchases != null;
        if (listener == null) {
            // outside a purchase flow: goes into the last queried inventory
            if (ok && inventoryListener != null) {
                addPurchased(inventory, purchases);
                inventoryListener.onInventoryChanged(inventory);
            }
        } else if (ok && purchases.get(0).getPurchaseState() == PurchaseState.PURCHASED) {
            listener.onPurchaseFinished(true, "", false, new Purchase(purchases.get(0)));
        } else {
            // A cancel by the user is the only failure that asks for no error dialog.
            listener.onPurchaseFinished(false, ok ? "Purchase pending" : result.getDebugMessage(),
                    result.getResponseCode() != USER_CANCELED, null);
        }
    }

    public void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        // Purchases already acknowledged are skipped. The acknowledgement result is only logged.
        if (purchase.isAcknowledged()) return;
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
                .build(), result -> Logger.info("BillingHelper", "Acknowledged: " + result.getResponseCode()));
    }

    // querySkuDetails is unused: nothing reads product details
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, InventoryQueryListener queryListener,
                                    InventoryListener listener) throws AsyncOperationInProgressException {
        // A second call while a query is pending throws instead of being queued.
        if (querying) throw new AsyncOperationInProgressException();
        querying = true;
        client.queryPurchasesAsync(SkuType.INAPP, (result, purchases) -> {
            querying = false;
            if (result.getResponseCode() != OK) {
                queryListener.onQueryFinished(false, result.getDebugMessage(), null);
                return;
            }
            // skus, inventory and the listener are replaced only on success, so a failed query
            // leaves the earlier inventory receiving later updates.
            this.skus = skus;
            inventory = Inventory.createEmpty();
            inventoryListener = listener;
            addPurchased(inventory, purchases);
            queryListener.onQueryFinished(true, "", inventory);
        });
    }

    // Acknowledges too: a purchase pending in its flow completes later
    private void addPurchased(Inventory inv, List<com.android.billingclient.api.Purchase> purchases) {
        for (var p : purchases) {
            // skus must be set before this runs. onPurchasesUpdated only calls it once
            // inventoryListener is set, and both are set in the same step of a successful query.
            // Only the first SKU is checked, and PENDING purchases are left out.
            if (p.getPurchaseState() == PurchaseState.PURCHASED && skus.contains(p.getSkus().get(0))) {
                handlePurchase(p);
                inv.addPurchase(new Purchase(p));
            }
        }
    }

    public void dispose() {
        client.endConnection();
    }
}
