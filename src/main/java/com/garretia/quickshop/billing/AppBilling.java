/*
 * Connects an in-app purchase helper to a finish listener. The helper and the listener are public
 * so a caller can start a purchase with them. A successful purchase of SKU_NO_ADS sets App.NO_ADS,
 * saves it under App.KEY_NO_ADS and detaches the banner. After destroyHelper, mHelper is null.
 */
package com.garretia.quickshop.billing;

import android.util.Log;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.garretia.quickshop.MainActivity;
import com.garretia.quickshop.app.App;

/**
 * In-app purchase of "no_ads": MainActivity starts the flow through mHelper; a successful
 * purchase turns ads off for good.
 */
public class AppBilling {

    static final String SKU_NO_ADS = "no_ads";

    public IabHelper mHelper;
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private final MainActivity activity;

    public AppBilling(MainActivity activity) {
        this.activity = activity;
        mHelper = new IabHelper(activity);
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // Success is tested first, so getSku is only read for a successful result. A
                // failure, or success for any other SKU, only logs and leaves ads on.
                if (result.isSuccess() && SKU_NO_ADS.equals(purchase.getSku())) {
                    removeAds();
                } else {
                    Log.d("mylog", "Purchase not completed: " + result.getMessage());
                }
            }
        };
    }

    /** Stores the no-ads flag where App reads it at start and takes the banner away. */
    private void removeAds() {
        App.NO_ADS = true;
        activity.getSharedPreferences(App.PREFS, 0).edit().putBoolean(App.KEY_NO_ADS, true).apply();
        // The banner is taken out of its parent and the field cleared, so App.adView is null once
        // ads are off.
        if (App.adView != null) {
            ViewGroup parent = (ViewGroup) App.adView.getParent();
            if (parent != null) {
                parent.removeView(App.adView);
            }
            App.adView = null;
        }
    }

    public void destroyHelper() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
