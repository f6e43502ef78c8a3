package com.garretia.quickshop.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.garretia.quickshop.R;
import com.garretia.quickshop.consent.ConsentActivity;
import com.garretia.quickshop.database.DataBaseHelper;
import com.garretia.quickshop.model.CategoryModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application class: holds the app-wide state the screens share (tables, theme, consent, ads,
 * categories, widget map) and restores it from preferences and files at process start.
 */
public class App extends Application {

    /** Preferences file shared with DrawerDialog ("themeName"); also holds consent and no-ads. */
    public static final String PREFS = "spref";
    public static final String KEY_THEME = "themeName";
    public static final String KEY_CONSENT = "consentStatus";
    public static final String KEY_NO_ADS = "noAds";

    public static String ITEMS_TABLE;
    public static String CATEGORIES_TABLE;

    public static String themeName;
    /** Theme name -> radio button id of the theme dialog. */
    public static Map<String, Integer> themeMap;

    /** 0 = not yet asked, 1 = non-personalised ads, 2 = personalised ads. */
    public static int consentStatus;
    public static boolean NO_ADS;

    public static Map<Integer, CategoryModel> categoriesMap;
    /** List id -> ids of the widgets showing that list, all as decimal strings. */
    public static Map<String, List<String>> multimap;

    /** Set once the database is ready; polled by StartActivity from another thread. */
    public static volatile boolean readyLoad;

    public static AdView adView;
    public static InterstitialAd mInterstitial;

    private Tracker mTracker;

    public enum TrackerName {
        APP_TRACKER
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ITEMS_TABLE = getString(R.string.table_items);
        CATEGORIES_TABLE = getString(R.string.table_categories);

        SharedPreferences sPref = getSharedPreferences(PREFS, MODE_PRIVATE);
        themeName = sPref.getString(KEY_THEME, "standart");
        themeMap = new HashMap<>();
        themeMap.put("standart", R.id.theme_standart);
        themeMap.put("fruit", R.id.theme_fruit);
        themeMap.put("blue", R.id.theme_blue);
        themeMap.put("sunny", R.id.theme_sunny);

        consentStatus = sPref.getInt(KEY_CONSENT, 0);
        NO_ADS = sPref.getBoolean(KEY_NO_ADS, false);

        categoriesMap = new HashMap<>();
        multimap = loadFromFile(this, "multimap");

        try {
            new DataBaseHelper(this).createDataBase();
        } catch (IOException e) {
            Log.e("mylog", "createDataBase failed", e);
        }
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    /** An ad request; with consent status 1 it asks for non-personalised ads ("npa"="1"). */
    private static AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        if (consentStatus == ConsentActivity.NON_PERSONALIZED) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    public static void loadAdView(Context context) {
        adView = new AdView(context);
        adView.loadAd(buildAdRequest());
    }

    public static void initializeInterstitial(Context context) {
        mInterstitial = new InterstitialAd(context);
        mInterstitial.loadAd(buildAdRequest());
    }

    /** Writes the map to the private file fileName; returns false if writing failed. */
    public static boolean saveToFile(Context context, Map<String, List<String>> map, String fileName) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(map);
            out.close();
            return true;
        } catch (IOException e) {
            Log.e("mylog", "saveToFile " + fileName, e);
            return false;
        }
    }

    /** Reads back a map written by saveToFile; a missing or unreadable file gives an empty map. */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> loadFromFile(Context context, String fileName) {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
            Map<String, List<String>> map = (Map<String, List<String>>) in.readObject();
            in.close();
            return map;
        } catch (FileNotFoundException e) {
            return new HashMap<>();
        } catch (IOException | ClassNotFoundException e) {
            Log.e("mylog", "loadFromFile " + fileName, e);
            return new HashMap<>();
        }
    }
}
