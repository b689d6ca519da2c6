/*
 * Wraps a Play Billing purchase together with the verification state that Inventory keeps. The
 * state fields are package-private, so only billing code changes them. getSku reads only the first
 * SKU.
 */
package com.zalvitro.androidreader.billing;

public class Purchase {
    public enum VerificationState { NOT_VERIFIED, VERIFIED, FAILED }

    private final com.android.billingclient.api.Purchase original;
    VerificationState state = VerificationState.NOT_VERIFIED;
    boolean awaitingVerification;

    public Purchase(com.android.billingclient.api.Purchase original) {
        this.original = original;
    }

    public com.android.billingclient.api.Purchase getOriginalPurchase() {
        return original;
    }

    String getSku() {
        return original.getSkus().get(0);
    }
}
