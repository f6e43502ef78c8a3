package com.garretia.quickshop.app;

/**
 * Robolectric takes this in place of App. Android creates the app's content providers when the
 * process starts, before the application; Robolectric creates them on first use. TestApp creates
 * the provider first, as a device does, then starts the app.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        getContentResolver().acquireContentProviderClient("com.placeandroid.quickshop.provider").release();
        super.onCreate();
    }
}
