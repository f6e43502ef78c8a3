// Stand-in for com.android.vending.billing.IabHelper, the Play Billing v3 helper that apps copied
// into their source; no package registry serves it. There is no store here: every purchase flow
// answers unpaid. Only a test may subclass it to answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Runs purchase flows. This stand-in reaches no store, so no product can be bought. */
public class IabHelper {

    /** Billing response code: success. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** Billing response code: the requested product is not available for purchase. */
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    /** Told how a purchase flow ended; info is null unless the product was bought. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    /** Answers at once that the product is unavailable, with no purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                "Purchases are not available"), null);
    }

    /** No flow starts an activity here, so no result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is bound, so there is nothing to release. */
    public void dispose() {
    }
}
