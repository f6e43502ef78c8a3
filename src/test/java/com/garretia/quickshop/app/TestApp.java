package com.garretia.quickshop.app;

/**
 * Robolectric takes this in place of App. Android creates the app's content providers when the
 * process starts, before the application; Robolectric creates them on first use. TestApp creates
 * the provider first, as a device does, then starts the app. Robolectric also keeps static fields
 * from one test to the next, where a device starts a new process with none: the shared ad views
 * are cleared as a new process would have them.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        adView = null;
        mInterstitial = null;
        getContentResolver().acquireContentProviderClient("com.placeandroid.quickshop.provider").release();
        super.onCreate();
    }
}
