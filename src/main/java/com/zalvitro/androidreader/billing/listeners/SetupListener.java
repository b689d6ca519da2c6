/*
 * Gets whether billing connected, along with its debug message.
 */
package com.zalvitro.androidreader.billing.listeners;

public interface SetupListener {
    void onSetupFinished(Boolean success, String message);
}
