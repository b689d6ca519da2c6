/*
 * Told by Inventory after a verification state has been set.
 */
package com.zalvitro.androidreader.callbacks;

public interface PurchaseCallback {
    void onUpdated();
}
