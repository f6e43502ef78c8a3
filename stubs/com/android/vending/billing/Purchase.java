// Stand-in for com.android.vending.billing.Purchase, from the Play Billing v3 helper classes that
// apps copied into their source; no package registry serves them. Written from this app's callers.
package com.android.vending.billing;

/** A completed purchase of one product. */
public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
