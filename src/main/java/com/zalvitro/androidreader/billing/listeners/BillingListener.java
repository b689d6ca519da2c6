/*
 * Called by PurchaseReceiver for every broadcast it receives.
 */
package com.zalvitro.androidreader.billing.listeners;

public interface BillingListener {
    void onPurchasesUpdated();
}
