/*
 * Shows the shared App.mInterstitial when it is loaded and returns true. Otherwise it starts
 * loading an ad, or creates the interstitial through App if there is none, and returns false, so a
 * later call may find an ad ready.
 */
package com.garretia.quickshop;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.consent.ConsentActivity;

public class PopUpAds {

    public static boolean ShowInterstitialAds(Context context){
        if (App.mInterstitial != null) {
            if (App.mInterstitial.isLoaded()) {
                App.mInterstitial.show();
                return true;
            } else {
                Bundle extras = new Bundle();
                // Under non-personalized consent the request carries the npa extra set to "1",
                // asking AdMob for non-personalized ads.
                if (App.consentStatus == ConsentActivity.NON_PERSONALIZED){
                    extras.putString("npa", "1");
                }
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                App.mInterstitial.loadAd(adRequest);
                return false;
            }
        }
        else {
            App.initializeInterstitial(context);
            return false;
        }
    }
}
