package com.garretia.quickshop.app;

import com.garretia.quickshop.database.provider.MyContentProvider;

import org.robolectric.Robolectric;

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
        // Registered anew for this application, so no provider of an earlier test's stays in place.
        Robolectric.setupContentProvider(MyContentProvider.class, "com.placeandroid.quickshop.provider");
        super.onCreate();
    }
}
