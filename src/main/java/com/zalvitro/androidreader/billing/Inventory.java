/*
 * Collects purchases by SKU and tracks their verification by the menu page. verifyPurchase sends a
 * purchase's data to AppApi.purchase.verify and marks it as waiting. The page's answer then sets
 * its state through setVerificationState, or through onVerificationRequestFailed if the request
 * itself failed. getVerifiedPurchases returns the ones the page accepted.
 */
package com.zalvitro.androidreader.billing;

import com.google.gson.JsonObject;
import com.zalvitro.androidreader.callbacks.JsCallback;
import com.zalvitro.androidreader.callbacks.PurchaseCallback;

import org.json.JSONObject;

import java.util.*;

public class Inventory {
    /**
     * Purchases are keyed by SKU, so a second purchase of the same SKU replaces the first, and
     * insertion order is kept.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public static Inventory createEmpty() {
        return new Inventory();
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<Purchase> getPurchases() {
        return new ArrayList<>(purchases.values());
    }

    public List<Purchase> getVerifiedPurchases() {
        List<Purchase> verified = new ArrayList<>();
        for (Purchase p : purchases.values()) {
            if (p.state == Purchase.VerificationState.VERIFIED) verified.add(p);
        }
        return verified;
    }

    // Asks the menu page to verify; it answers through onPurchaseVerified with this type
    public void verifyPurchase(Purchase purchase, String type, JsCallback callback) {
        JsonObject json = new JsonObject();
        String sku = purchase.getSku();
        // The edition id is read back from the SKU, so a SKU not shaped like "edition_<n>" throws
        // here before anything is sent.
        json.addProperty("editionId", EditionIds.toEditionId(sku));
        json.addProperty("sku", sku);
        json.addProperty("purchaseToken", purchase.getOriginalPurchase().getPurchaseToken());
        json.addProperty("orderId", purchase.getOriginalPurchase().getOrderId());
        purchase.awaitingVerification = true;
        // The JSON text is passed as it is, while type is quoted into a JavaScript string literal.
        callback.call("AppApi.purchase.verify", json.toString(), JSONObject.quote(type));
    }

    public void verifyPurchases(JsCallback callback) {
        for (Purchase p : getPurchases()) verifyPurchase(p, "postInventoryQuery", callback);
    }

    public void setVerificationState(String sku, Purchase.VerificationState state) {
        Purchase p = purchases.get(sku);
        if (p != null) {
            p.state = state;
            // Clearing the waiting flag keeps onVerificationRequestFailed from overwriting this
            // answer. An unknown SKU is ignored.
            p.awaitingVerification = false;
        }
    }

    public void setVerificationState(String sku, Purchase.VerificationState state, PurchaseCallback callback) {
        setVerificationState(sku, state);
        // The callback runs even when the SKU was unknown and nothing changed.
        callback.onUpdated();
    }

    public void onVerificationRequestFailed() {
        for (Purchase p : purchases.values()) {
            // Only purchases still waiting are reset to NOT_VERIFIED; purchases that were already
            // answered keep their state.
            if (p.awaitingVerification) {
                p.state = Purchase.VerificationState.NOT_VERIFIED;
                p.awaitingVerification = false;
            }
        }
    }
}
