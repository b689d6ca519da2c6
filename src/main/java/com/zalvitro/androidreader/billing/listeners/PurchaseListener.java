/*
 * Gets a purchase flow's outcome; purchase is non-null only on success.
 */
package com.zalvitro.androidreader.billing.listeners;

import com.zalvitro.androidreader.billing.Purchase;

public interface PurchaseListener {
    void onPurchaseFinished(Boolean success, String message, Boolean showErrorDialog, Purchase purchase);
}
