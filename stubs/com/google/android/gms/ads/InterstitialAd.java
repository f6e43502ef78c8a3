// Stand-in for com.google.android.gms.ads.InterstitialAd, the pre-20 Google Mobile Ads SDK
// interstitial, which no package registry serves. Plain: loading succeeds at once with no network
// call, and show() opens a full-screen placeholder dialog.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen ad. The dialog needs an activity window while callers hand in the application
 * context, so the ad follows the app's activities and shows over the latest one started.
 */
public class InterstitialAd {

    private AdRequest mRequest;
    private boolean mLoaded;
    private Activity mCurrentActivity;

    public InterstitialAd(Context context) {
        if (context instanceof Activity) {
            mCurrentActivity = (Activity) context;
        }
        Context app = context.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /** "Loads" at once and keeps the request. */
    public void loadAd(AdRequest request) {
        mRequest = request;
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** The last request given to loadAd, or null. */
    public AdRequest getAdRequest() {
        return mRequest;
    }

    /** Once loaded, shows the placeholder over the current activity; the ad is then used up. */
    public void show() {
        if (!mLoaded || mCurrentActivity == null) {
            return;
        }
        mLoaded = false;
        final Dialog dialog = new Dialog(mCurrentActivity,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(mCurrentActivity);
        placeholder.setText("Ad");
        placeholder.setTextColor(0xFFFFFFFF);
        placeholder.setBackgroundColor(0xFF616161);
        placeholder.setGravity(Gravity.CENTER);
        // A tap anywhere closes it.
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(placeholder);
        dialog.show();
    }

    /** Keeps the latest started activity that has not been destroyed. */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            mCurrentActivity = activity;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mCurrentActivity == activity) {
                mCurrentActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
