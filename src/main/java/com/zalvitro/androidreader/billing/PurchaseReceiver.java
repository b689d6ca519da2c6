/*
 * Reports every broadcast it receives to its BillingListener, ignoring the intent's action and
 * extras.
 */
package com.zalvitro.androidreader.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvitro.androidreader.billing.listeners.BillingListener;

public class PurchaseReceiver extends BroadcastReceiver {
    private final BillingListener listener;

    public PurchaseReceiver(BillingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onPurchasesUpdated();
    }
}
