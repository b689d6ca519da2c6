/*
 * Gets a query's outcome; on failure the inventory is null.
 */
package com.zalvitro.androidreader.billing.listeners;

import com.zalvitro.androidreader.billing.Inventory;

public interface InventoryQueryListener {
    void onQueryFinished(Boolean success, String message, Inventory inventory);
}
