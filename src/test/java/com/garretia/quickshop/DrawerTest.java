/*
 * Tests the sliding drawer on the main screen: each row's action, the theme and remove-ads choices
 * and whether they hold after a restart, which rows appear for a given ads state, country and EEA
 * status, and when Appirater asks for a rating. restartApp resets the App statics and reruns
 * App.onCreate, so anything that holds after it must have been read back from storage; ConsentTest
 * uses it too. Rows are found by their shown title through titles and tapRow rather than by index,
 * since which rows exist depends on locale, country and ads state.
 */
package com.garretia.quickshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.garretia.quickshop.activity.CategoriesActivity;
import com.garretia.quickshop.adapter.DrawerLvAdapter;
import com.garretia.quickshop.app.App;
import com.garretia.quickshop.consent.PrivacyActivity;
import com.garretia.quickshop.model.DrawerItemModel;
import com.garretia.quickshop.other.Appirater;
import com.garretia.quickshop.smsreciever.SmsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Drawer rows, privacy, the drawer's row rules and Appirater's counting. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Captured when the test instance is built, before any test sets its own locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** App statics as a new process starts them, read back by App.onCreate. */
    static void restartApp() {
        // Puts back the values App starts with in a new process; App.onCreate must then restore
        // saved values over them, which the restart checks rely on.
        App.themeName = "standart";
        App.NO_ADS = false;
        App.consentStatus = 0;
        RuntimeEnvironment.getApplication().onCreate();
    }

    static List<String> titles(ListView lv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Builds each row through the adapter instead of reading laid-out children, so rows
            // that are off screen are counted too.
            View row = lv.getAdapter().getView(i, null, lv);
            t.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return t;
    }

    static void tapRow(MainActivity main, int titleRes) {
        ListView lv = main.drawerLvLeft;
        // indexOf gives the first row with that title; a missing row fails the test with its title
        // instead of clicking position -1.
        int i = titles(lv).indexOf(main.getString(titleRes));
        if (i < 0) fail("no drawer row " + main.getString(titleRes));
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        // Runs the tasks posted to the main looper so the row's dialog or intent exists before the
        // caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest alert; AlertDialog runs its listener through the looper. */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void drawerRowsAboutRateImportCookbookPrivacy() throws Exception {
        // Sets a locale under which the cookbook row is present, since tapRow fails on a missing
        // row.
        Locale.setDefault(new Locale("en", "UA"));
        MainActivity main = FirstStartTest.startFromLauncher();
        main.findViewById(R.id.settings_drawer_btn).performClick();
        assertTrue(main.mSlidingMenu.isMenuShowing());
        // Back closes the open drawer and does not finish the activity.
        main.onBackPressed();
        assertFalse(main.mSlidingMenu.isMenuShowing());
        assertFalse(main.isFinishing());

        tapRow(main, R.string.drawer_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.email), ((TextView) about.findViewById(R.id.email)).getText().toString());
        // The about dialog shows the version label followed by the version, here 1.0.
        assertEquals(s(R.string.app_version) + " 1.0",
                ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        tapRow(main, R.string.drawer_rate);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garretia.quickshop", store.getDataString());
        // Ten more launches after rating must show no new dialog, so rating once stops Appirater
        // from asking.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < 10; i++) new Appirater(main).appLaunched(true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        tapRow(main, R.string.drawer_ricettio);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://cookbook.example", web.getDataString());

        tapRow(main, R.string.drawer_import);
        Dialog imp = ShadowDialog.getLatestDialog();
        ((EditText) imp.findViewById(R.id.etLink)).setText("https://other.example/abc");
        imp.findViewById(R.id.importBtn).performClick();
        assertEquals(s(R.string.incorrect_link), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedService());
        ((EditText) imp.findViewById(R.id.etLink)).setText("https://shoplist.example/f123");
        imp.findViewById(R.id.importBtn).performClick();
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(SmsService.class.getName(), service.getComponent().getClassName());
        assertEquals("f123", service.getStringExtra("fileName"));
        assertFalse(imp.isShowing());

        // The privacy policy
        tapRow(main, R.string.drawer_privacy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertEquals(s(R.string.privacy_policy),
                ((TextView) policy.findViewById(R.id.privacyText)).getText().toString());
        policy.findViewById(R.id.privacyCloseBtn).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void themeAppliesAtOnceAndOnNextStart() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        tapRow(main, R.string.drawer_theme);
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup1);
        // The checked button matches App.themeName as a fresh start leaves it.
        assertEquals(R.id.theme_standart, group.getCheckedRadioButtonId());
        // Choosing fruit applies at once, repaints the open screen and saves themeName in the
        // "spref" preferences; after restartApp a new screen starts with the same background.
        group.findViewById(R.id.theme_fruit).performClick();
        assertEquals("fruit", App.themeName);
        assertEquals(0xFFF1F8E4, background(main));
        assertEquals("fruit", main.getSharedPreferences("spref", 0).getString("themeName", null));

        restartApp();
        assertEquals("fruit", App.themeName);
        Activity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        assertEquals(0xFFF1F8E4, background(cats));
    }

    private static int background(Activity a) {
        // Reads the first gradient colour of mainLayout's background, which is what the theme
        // changes.
        return ((GradientDrawable) a.findViewById(R.id.mainLayout).getBackground()).getColors()[0];
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseIsPaid() throws Exception {
        MainActivity main = FirstStartTest.startFromLauncher();
        // On a fresh start ads are on and App.adView is child 0 of the main layout.
        assertTrue(main.layout.getChildAt(0) == App.adView && App.adView != null);
        // Without a paid purchase, the row leaves NO_ADS false and the banner in place.
        tapRow(main, R.string.drawer_remove_adds);
        assertFalse(App.NO_ADS);
        assertEquals(1, main.layout.getChildCount());

        // Only a test may make the stand-in answer paid.
        main.billing.mHelper = new IabHelper(main) {
            @Override
            public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                    OnIabPurchaseFinishedListener listener, String extraData) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"),
                        new Purchase(sku));
            }
        };
        tapRow(main, R.string.drawer_remove_adds);
        assertTrue(App.NO_ADS);
        assertEquals(0, main.layout.getChildCount());

        // After a restart NO_ADS is read back, so the new main screen has no banner and its drawer
        // lists no remove-ads row.
        restartApp();
        assertTrue(App.NO_ADS);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, next.layout.getChildCount());
        assertFalse(titles(next.drawerLvLeft).contains(s(R.string.drawer_remove_adds)));
    }

    @Test
    public void drawerRowsFollowAdsCountryAndEea() {
        Context app = RuntimeEnvironment.getApplication();
        // With a US locale and ads on, the rows are theme, remove ads, import, rate, about and
        // privacy, in that order.
        Locale.setDefault(Locale.US);
        assertEquals(names(R.string.drawer_theme, R.string.drawer_remove_adds, R.string.drawer_import,
                R.string.drawer_rate, R.string.drawer_about, R.string.drawer_privacy), rows(app));
        // With ads removed, a Russian locale and a French SIM, the expected rows drop remove ads,
        // put the cookbook row first and add the ads row last, the row ConsentTest opens for EEA
        // users.
        App.NO_ADS = true;
        Locale.setDefault(new Locale("ru", "RU"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        assertEquals(names(R.string.drawer_ricettio, R.string.drawer_theme, R.string.drawer_import,
                R.string.drawer_rate, R.string.drawer_about, R.string.drawer_privacy, R.string.drawer_ads),
                rows(app));
    }

    private static List<String> names(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) names.add(s(id));
        return names;
    }

    private static List<String> rows(Context app) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter's content list directly, so the rows are checked without building
        // views.
        for (DrawerItemModel row : new DrawerLvAdapter(app).content) rows.add(row.getTitle());
        return rows;
    }

    @Test
    public void appiraterAsksAfterEnoughLaunchesUntilRatedOrDeclined() throws Exception {
        // Launches are counted from the start: three more keep it silent, and the fifth launch
        // shows the first prompt.
        MainActivity main = FirstStartTest.startFromLauncher(); // launch 1
        Appirater appirater = new Appirater(main);
        for (int i = 2; i <= 4; i++) appirater.appLaunched(true);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        appirater.appLaunched(true);
        // Later resets the count: four launches show nothing new, and the fifth after it shows the
        // second prompt.
        press(DialogInterface.BUTTON_NEUTRAL); // later
        for (int i = 1; i <= 4; i++) appirater.appLaunched(true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        appirater.appLaunched(true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Declining stops the prompts for good: ten more launches add no dialog.
        press(DialogInterface.BUTTON_NEGATIVE);
        for (int i = 1; i <= 10; i++) appirater.appLaunched(true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
