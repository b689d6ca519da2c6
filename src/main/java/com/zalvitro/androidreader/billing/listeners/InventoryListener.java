/*
 * Told when purchases made outside a purchase flow join the inventory.
 */
package com.zalvitro.androidreader.billing.listeners;

import com.zalvitro.androidreader.billing.Inventory;

public interface InventoryListener {
    void onInventoryChanged(Inventory inventory);
}
